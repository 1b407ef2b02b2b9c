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

    /** clamp */
    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }
}
