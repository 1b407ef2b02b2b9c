// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.api.capability.IKitchenItemProvider, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.api.capability;

import net.minecraft.world.item.ItemStack;

public interface IKitchenItemProvider {
    int getSlots();

    ItemStack getStackInSlot(int slot);
}
