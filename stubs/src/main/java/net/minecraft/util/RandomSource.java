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

    /** nextFloat */
    default float m_188501_() {
        return (float) m_188500_();
    }
}
