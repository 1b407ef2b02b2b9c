// Stand-in for Dynamic Trees's com.ferreusveritas.dynamictrees.block.leaves.DynamicLeavesBlock, written from this mod's calls.
package com.ferreusveritas.dynamictrees.block.leaves;

import com.ferreusveritas.dynamictrees.api.TreeHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;

public class DynamicLeavesBlock extends LeavesBlock {
    /** Whether the leaves at the position have no tree part below them. */
    public static boolean isBottom(BlockGetter level, BlockPos pos) {
        return !TreeHelper.isTreePart(level, pos.m_7495_());
    }

    /** Whether the position gets the light the leaves need (light is not modelled here). */
    public boolean hasAdequateLight(BlockState state, LevelAccessor level, LeavesProperties properties, BlockPos pos) {
        return true;
    }
}
