// Stand-in for Forge's net.minecraftforge.common.extensions.IForgeItem, written from this mod's calls.
package net.minecraftforge.common.extensions;

import net.minecraft.world.item.ItemStack;

public interface IForgeItem {
    /** The stand-in's items take no damage. */
    default boolean isDamageable(ItemStack stack) {
        return false;
    }

    /**
     * Always 0 here; Forge reads the stack's Damage tag.
     */
    default int getDamage(ItemStack stack) {
        return 0;
    }

    /**
     * Does nothing here; Forge stores the damage, at least 0, on the stack.
     */
    default void setDamage(ItemStack stack, int damage) {
    }

    /** The capabilities a stack of the item gets; none by default. */
    default net.minecraftforge.common.capabilities.ICapabilityProvider initCapabilities(ItemStack stack, net.minecraft.nbt.CompoundTag nbt) {
        return null;
    }
}
