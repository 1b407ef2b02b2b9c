// Stand-in for Cucumber's com.blakebr0.cucumber.inventory.BaseItemStackHandler, written from this mod's calls.
package com.blakebr0.cucumber.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class BaseItemStackHandler {
    private final NonNullList<ItemStack> stacks;

    public BaseItemStackHandler(int size) {
        this.stacks = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }
}
