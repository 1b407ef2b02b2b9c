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

    /** getSeed: the position's hash, as the game seeds per-position randoms with. */
    public static long m_14057_(net.minecraft.core.Vec3i pos) {
        long l = (long) (pos.m_123341_() * 3129871) ^ (long) pos.m_123343_() * 116129781L ^ (long) pos.m_123342_();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }
}
