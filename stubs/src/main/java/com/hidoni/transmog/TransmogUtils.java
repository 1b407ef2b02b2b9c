// Stand-in for Transmog's com.hidoni.transmog.TransmogUtils, written from this mod's calls.
package com.hidoni.transmog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class TransmogUtils {
    /** The item that stands for a hidden appearance; the stand-in registers none. */
    public static boolean isHiddenItem(ItemStack stack) {
        return false;
    }

    /** The appearance stack a stored tag describes (the stand-in keeps no item registry: a stack of no item with the tag). */
    public static ItemStack getAppearanceStackFromTag(CompoundTag tag) {
        ItemStack stack = new ItemStack();
        stack.m_41751_(tag);
        return stack;
    }
}
