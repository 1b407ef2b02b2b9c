// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate, written from this mod's calls.
package com.github.exopandora.shouldersurfing.api.client.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockCollisionPredicate {
    /** Whether the camera passes through the block. */
    boolean hasNoCollision(BlockState state, BlockGetter level, BlockPos pos);
}
