// Stand-in for Cooking for Blockheads's net.blay09.mods.cookingforblockheads.api.capability.DefaultKitchenItemProvider, written from this mod's calls.
package net.blay09.mods.cookingforblockheads.api.capability;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class DefaultKitchenItemProvider implements IKitchenItemProvider {
    private final List<ItemStack> stacks;

    public DefaultKitchenItemProvider(List<ItemStack> stacks) {
        this.stacks = stacks;
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }
}
