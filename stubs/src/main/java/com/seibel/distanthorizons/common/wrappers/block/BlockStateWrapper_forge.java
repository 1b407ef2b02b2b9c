// Stand-in for Distant Horizons' com.seibel.distanthorizons.common.wrappers.block.BlockStateWrapper_forge, written from this mod's calls.
package com.seibel.distanthorizons.common.wrappers.block;

import net.minecraft.world.level.block.state.BlockState;

public class BlockStateWrapper_forge {
    public final BlockState blockState;

    public BlockStateWrapper_forge(BlockState blockState) {
        this.blockState = blockState;
    }

    /** No state counts as air. */
    public static boolean isAir(BlockState blockState) {
        return blockState == null || blockState.m_60795_();
    }

    public boolean isAir() {
        return isAir(blockState);
    }
}
