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

    /** smoothstep: 6t^5 - 15t^4 + 10t^3 */
    public static double m_14197_(double t) {
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    /** lerp3: the corners with x fastest, then y, then z */
    public static double m_14019_(double dx, double dy, double dz, double x0y0z0, double x1y0z0, double x0y1z0,

            double x1y1z0, double x0y0z1, double x1y0z1, double x0y1z1, double x1y1z1) {
        double y0z0 = x0y0z0 + dx * (x1y0z0 - x0y0z0), y1z0 = x0y1z0 + dx * (x1y1z0 - x0y1z0);
        double y0z1 = x0y0z1 + dx * (x1y0z1 - x0y0z1), y1z1 = x0y1z1 + dx * (x1y1z1 - x0y1z1);
        double z0 = y0z0 + dy * (y1z0 - y0z0), z1 = y0z1 + dy * (y1z1 - y0z1);
        return z0 + dz * (z1 - z0);
    }
}
