// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.GoalUtils, written from this mod's calls.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public final class GoalUtils {
    private GoalUtils() {
    }

    /** isOutsideLimits: below or above the mob's level. */
    public static boolean m_148461_(PathfinderMob mob, BlockPos pos) {
        return mob.m_9236_().m_151562_(pos.m_123342_());
    }

    /** isSolid: the stand-in level has no solid blocks. */
    public static boolean m_148445_(PathfinderMob mob, BlockPos pos) {
        return false;
    }

    /** isWater: the stand-in level has no water. */
    public static boolean m_148458_(PathfinderMob mob, BlockPos pos) {
        return false;
    }
}
