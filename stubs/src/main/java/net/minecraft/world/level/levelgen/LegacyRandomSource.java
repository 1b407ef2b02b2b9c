// Stand-in for Minecraft's net.minecraft.world.level.levelgen.LegacyRandomSource, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.concurrent.atomic.AtomicLong;

public class LegacyRandomSource implements BitRandomSource {
    /** seed */
    private final AtomicLong f_188575_ = new AtomicLong();

    public LegacyRandomSource(long seed) {
        m_188584_(seed);
    }

    /** setSeed */
    public void m_188584_(long seed) {
        f_188575_.set((seed ^ 0x5DEECE66DL) & 0xFFFFFFFFFFFFL);
    }

    @Override
    public int m_64707_(int bits) {
        // Minecraft's throws if another thread moved the seed mid-step; this stub does not check.
        long next = f_188575_.get() * 0x5DEECE66DL + 0xBL & 0xFFFFFFFFFFFFL;
        f_188575_.set(next);
        return (int) (next >> 48 - bits);
    }
}
