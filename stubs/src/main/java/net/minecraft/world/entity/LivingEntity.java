// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {

    /** getMainHandItem: the stand-in holds nothing. */
    public net.minecraft.world.item.ItemStack m_21205_() {
        return new net.minecraft.world.item.ItemStack();
    }

    /** getOffhandItem: the stand-in holds nothing. */
    public net.minecraft.world.item.ItemStack m_21206_() {
        return new net.minecraft.world.item.ItemStack();
    }
}
