// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {

    private net.minecraft.world.item.ItemStack useItem = new net.minecraft.world.item.ItemStack();

    /** getUseItem */
    public net.minecraft.world.item.ItemStack m_21211_() {
        return useItem;
    }

    /** isUsingItem */
    public boolean m_6117_() {
        return !useItem.m_41619_();
    }

    /** getItemBySlot: the stand-in wears nothing. */
    public net.minecraft.world.item.ItemStack m_6844_(EquipmentSlot slot) {
        return new net.minecraft.world.item.ItemStack();
    }
}
