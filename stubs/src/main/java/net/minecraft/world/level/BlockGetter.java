// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter, written from this mod's calls.
package net.minecraft.world.level;

import java.util.stream.Stream;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.core.BlockPos;

public interface BlockGetter {
    /** getBlockStates: the stand-in keeps no blocks, so the box holds none. */
    default Stream<BlockState> m_45556_(AABB box) {
        return Stream.empty();
    }

    /** getBlockState: the stand-in keeps no blocks, so every position holds air. */
    default BlockState m_8055_(net.minecraft.core.BlockPos pos) {
        return new BlockState(true);
    }

    /** getFluidState: the stand-in keeps no fluids, so every position holds the empty fluid. */
    default net.minecraft.world.level.material.FluidState m_6425_(net.minecraft.core.BlockPos pos) {
        return new net.minecraft.world.level.material.FluidState();
    }
}
