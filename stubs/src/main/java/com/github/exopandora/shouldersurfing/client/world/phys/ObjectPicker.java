// Stand-in for Shoulder Surfing's com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker, written from this mod's calls.
package com.github.exopandora.shouldersurfing.client.world.phys;

import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The mod's own picker. */
public class ObjectPicker implements IObjectPicker {
    /** Tracing is engine work: the line reaches its end and hits nothing. */
    @Override
    public BlockHitResult clip(BlockGetter level, ClipContext context, BlockCollisionPredicate predicate) {
        Vec3 to = context.m_45693_();
        return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.f_121853_);
    }
}
