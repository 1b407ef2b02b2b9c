// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        return new net.minecraft.world.level.levelgen.LegacyRandomSource(seed);
    }

    /** nextDouble */
    double m_188500_();

    /** nextInt(bound) */
    default int m_188503_(int bound) {
        return (int) (m_188500_() * bound);
    }

    /** setSeed: a source made by create keeps its sequence. */
    default void m_188584_(long seed) {
    }

    /** nextFloat */
    default float m_188501_() {
        return (float) m_188500_();
    }

    /** nextBoolean */
    boolean m_188499_();

    /** nextLong */
    long m_188505_();
}
