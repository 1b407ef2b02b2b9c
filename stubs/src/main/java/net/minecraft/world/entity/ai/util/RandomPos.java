// Stand-in for Minecraft's net.minecraft.world.entity.ai.util.RandomPos, written from this mod's calls.
// Choosing positions is path-finding work; the stand-in hands the given position back.
package net.minecraft.world.entity.ai.util;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;

public final class RandomPos {
    private RandomPos() {
    }

    /** generateRandomPosTowardDirection */
    public static BlockPos m_217863_(PathfinderMob mob, int range, RandomSource random, BlockPos offset) {
        return offset;
    }

    /** moveUpOutOfSolid */
    public static BlockPos m_148545_(BlockPos pos, int aboveSolidAmount, Predicate<BlockPos> solid) {
        // Minecraft's moves up while the predicate holds, but here both the predicate and the
        // amount are ignored.
        return pos;
    }
}
