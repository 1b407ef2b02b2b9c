// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockOcclusionCache, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class BlockOcclusionCache {
    /** Whether the face of the block is to be drawn (face culling is not modelled here: all are). */
    public boolean shouldDrawSide(BlockState state, BlockGetter level, BlockPos pos, Direction dir) {
        return true;
    }
}
