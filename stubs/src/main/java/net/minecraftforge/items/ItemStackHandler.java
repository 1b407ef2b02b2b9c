// Stand-in for Forge's net.minecraftforge.items.ItemStackHandler, written from this mod's calls.
package net.minecraftforge.items;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

public class ItemStackHandler {
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        // Unlike Forge, no onContentsChanged call follows the store.
        stacks[slot] = stack;
    }

    public int getSlots() {
        return stacks.length;
    }
}
