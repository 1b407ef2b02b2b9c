// Stand-in for Forge's net.minecraftforge.items.wrapper.SidedInvWrapper, written from this mod's calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    protected final WorldlyContainer inv;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
    }

    /** The slots of the container (the side's own slot list is not modelled here). */
    @Override
    public int getSlots() {
        return inv.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // Raw container slot; Forge maps it through the side's slots.
        return inv.m_8020_(slot);
    }
}
