// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from this mod's calls.
package net.minecraft.util;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new net.minecraft.world.level.levelgen.LegacyRandomSource(seed);
    }

    /** nextDouble */
    double m_188500_();

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextBoolean */
    boolean m_188499_();

    /** nextFloat */
    float m_188501_();

    /** nextLong */
    long m_188505_();
}
