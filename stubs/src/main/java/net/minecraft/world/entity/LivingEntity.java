// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    /** hurtTime */
    public int f_20916_;
    private ItemStack useItem = new ItemStack();

    /** getLastDamageSource: the stand-in takes no damage. */
    public DamageSource m_21225_() {
        return null;
    }

    /** isUsingItem: the stand-in uses no items. */
    public boolean m_6117_() {
        return false;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }
}
