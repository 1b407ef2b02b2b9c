// Stand-in for Minecraft's net.minecraft.world.level.levelgen.BitRandomSource, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public interface BitRandomSource extends RandomSource {
    /** next(bits) */
    int m_64707_(int bits);

    @Override
    default int m_188503_(int bound) {
        if (bound <= 0) throw new IllegalArgumentException("Bound must be positive");
        if ((bound & bound - 1) == 0) return (int) ((long) bound * (long) m_64707_(31) >> 31);
        int r;
        int m;
        do {
            r = m_64707_(31);
            m = r % bound;
        } while (r - m + (bound - 1) < 0);
        return m;
    }

    @Override
    default boolean m_188499_() {
        return m_64707_(1) != 0;
    }

    @Override
    default float m_188501_() {
        return m_64707_(24) * 5.9604645E-8F;
    }

    @Override
    default long m_188505_() {
        return ((long) m_64707_(32) << 32) + m_64707_(32);
    }

    @Override
    default double m_188500_() {
        return (((long) m_64707_(26) << 27) + m_64707_(27)) * 1.110223E-16F;
    }
}
