// Stand-in for Dynamic Trees's com.ferreusveritas.dynamictrees.api.TreeHelper, written from this mod's calls.
package com.ferreusveritas.dynamictrees.api;

import com.ferreusveritas.dynamictrees.block.leaves.DynamicLeavesBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class TreeHelper {
    /** Whether the state is a branch (the stand-in has no branch blocks). */
    public static boolean isBranch(BlockState state) {
        return false;
    }

    public static boolean isLeaves(BlockState state) {
        return state.m_60734_() instanceof DynamicLeavesBlock;
    }

    public static boolean isTreePart(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return isLeaves(state) || isBranch(state);
    }
}
