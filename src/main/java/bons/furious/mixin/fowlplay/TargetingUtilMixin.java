/*
 * Overwrites TargetingUtil.tryFindAir, which picks a random spot within the radius's horizontal
 * reach and drops it if its chunk is not loaded. It then nudges the spot toward the fly-height
 * range and the terrain top, and applies a final rejection test. Null means no usable spot was
 * found on this call.
 */
package bons.furious.mixin.fowlplay;

import aqario.fowlplay.common.entity.FlyingBirdEntity;
import aqario.fowlplay.common.util.CylindricalRadius;
import aqario.fowlplay.common.util.TargetingUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.GoalUtils;
import net.minecraft.world.entity.ai.util.RandomPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = TargetingUtil.class, remap = false)
public abstract class TargetingUtilMixin {
    /**
     * The body never runs, because Mixin binds this shadow to the target's own static method.
     */
    @Shadow
    public static BlockPos shiftPosTowardsFlyHeightRange(FlyingBirdEntity bird, BlockPos pos) {
        throw new AssertionError();
    }

    @Overwrite
    public static BlockPos tryFindAir(FlyingBirdEntity entity, CylindricalRadius radius, BlockPos blockPos) {
        BlockPos blockPos2 = RandomPos.m_217863_(entity, radius.horizontal(), entity.m_217043_(), blockPos);

        // skip targets in chunks that are not loaded
        if (!bons$loaded(entity, blockPos2)) return null;

        {
            BlockPos blockPos1 = blockPos2;
            blockPos1 = shiftPosTowardsFlyHeightRange(entity, blockPos1);
            // i is the MOTION_BLOCKING_NO_LEAVES heightmap value for the candidate's column.
            int i = entity.m_9236_()
                .m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    blockPos1.m_123341_(),
                    blockPos1.m_123343_()
                );

            // If the candidate is below i while the entity's m_20186_ is at or above it, the
            // candidate is rebuilt at i + 12, so i = 70 gives 82. If the entity is below i,
            // m_148545_ steps from the candidate, bounded by m_151558_, while the predicate holds.
            // Otherwise the candidate is unchanged.
            if (blockPos1.m_123342_() < i && entity.m_20186_() >= i) {
                blockPos1 = blockPos1.m_175288_(i + 12);
            } else if (entity.m_20186_() < i) {
                blockPos1 = RandomPos.m_148545_(
                    blockPos1,
                    entity.m_9236_().m_151558_(), pos ->
                        GoalUtils.m_148461_(entity, pos)
                            || GoalUtils.m_148445_(entity, pos)
                );
            }

            // The candidate is rejected if any of the three GoalUtils tests is true.
            if (GoalUtils.m_148461_(entity, blockPos1)
                || GoalUtils.m_148445_(entity, blockPos1)
                || GoalUtils.m_148458_(entity, blockPos1))
                return null;
            else return blockPos1;
        }
    }

    @Unique
    private static boolean bons$loaded(PathfinderMob entity, BlockPos blockPos2) {
        Level level = entity.m_9236_();
        if (!(level instanceof ServerLevel)) return true;

        // Shifting right by 4 floor-divides by 16, so -1 maps to -1 and 17 maps to 1. Levels that
        // are not a ServerLevel skip the check by returning true.
        return ((ServerLevel) level).m_7726_().m_7131_(blockPos2.m_123341_() >> 4, blockPos2.m_123343_() >> 4) != null;
    }
}
