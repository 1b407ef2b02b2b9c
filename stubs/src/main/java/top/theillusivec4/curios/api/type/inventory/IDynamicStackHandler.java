// Stand-in for Curios's top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler, written from this mod's calls.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.world.item.ItemStack;

public interface IDynamicStackHandler {
    int getSlots();

    ItemStack getStackInSlot(int slot);

    void setStackInSlot(int slot, ItemStack stack);
}
