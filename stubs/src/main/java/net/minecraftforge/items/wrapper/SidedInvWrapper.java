// Stand-in for Forge's net.minecraftforge.items.wrapper.SidedInvWrapper, written from this mod's calls.
package net.minecraftforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraftforge.items.IItemHandler;

public class SidedInvWrapper implements IItemHandler {
    protected final WorldlyContainer inv;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        this.inv = inv;
    }
}
