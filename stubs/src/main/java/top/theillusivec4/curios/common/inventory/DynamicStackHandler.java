// Stand-in for Curios' top.theillusivec4.curios.common.inventory.DynamicStackHandler, written from this mod's calls.
package top.theillusivec4.curios.common.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * Curios' handler also keeps previous stacks and can grow or shrink; this one has a fixed size.
 */
public class DynamicStackHandler implements IDynamicStackHandler {
    private final NonNullList<ItemStack> stacks;

    public DynamicStackHandler(int size) {
        stacks = NonNullList.m_122780_(size, new ItemStack());
    }

    @Override
    public int getSlots() {
        return stacks.size();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }
}
