// Stand-in for Minecraft's net.minecraft.world.level.levelgen.SingleThreadedRandomSource, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import java.util.Random;

import net.minecraft.util.RandomSource;

/**
 * Wraps java.util.Random, while Minecraft's class runs the same 48-bit generator itself.
 */
public class SingleThreadedRandomSource implements RandomSource {
    private final Random random;

    public SingleThreadedRandomSource(long seed) {
        this.random = new Random(seed);
    }

    @Override
    public double m_188500_() {
        return random.nextDouble();
    }

    @Override
    public void m_188584_(long seed) {
        random.setSeed(seed);
    }

    @Override
    public boolean m_188499_() {
        return random.nextBoolean();
    }

    @Override
    public long m_188505_() {
        return random.nextLong();
    }
}
