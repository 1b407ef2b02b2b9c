// Stand-in for Forge's net.minecraftforge.event.level.BlockEvent, written from this mod's calls.
package net.minecraftforge.event.level;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final BlockState state;

    public BlockEvent(BlockState state) {
        this.state = state;
    }

    public BlockState getState() {
        return state;
    }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(BlockState state) {
            super(state);
        }
    }
}
