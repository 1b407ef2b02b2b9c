// Stand-in for Minecraft's net.minecraft.util.Mth, written from this mod's calls.
package net.minecraft.util;

public final class Mth {
    /** floor */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /** nextDouble: uniform in [min, max), or min when the range is empty. */
    public static double m_216263_(RandomSource random, double min, double max) {
        return min >= max ? min : random.m_188500_() * (max - min) + min;
    }

    /** getSeed(Vec3i) */
    public static long m_14057_(net.minecraft.core.Vec3i pos) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        long l = (long) (x * 3129871) ^ (long) z * 116129781L ^ (long) y;
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }
}
