// Stand-in for Minecraft's net.minecraft.util.RandomSource, written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return random::nextDouble;
    }

    /** nextDouble */
    double m_188500_();

    /** nextInt(bound) */
    default int m_188503_(int bound) {
        return (int) (m_188500_() * bound);
    }

    /** nextFloat */
    default float m_188501_() {
        return (float) m_188500_();
    }
}
