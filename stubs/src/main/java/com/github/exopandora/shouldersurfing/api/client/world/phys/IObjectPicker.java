// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker, written from this mod's calls.
package com.github.exopandora.shouldersurfing.api.client.world.phys;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;

public interface IObjectPicker {
    /** Traces the context's line through the blocks the predicate does not let through. */
    BlockHitResult clip(BlockGetter level, ClipContext context, BlockCollisionPredicate predicate);
}
