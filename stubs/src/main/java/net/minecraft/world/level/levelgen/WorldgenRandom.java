// Stand-in for Minecraft's net.minecraft.world.level.levelgen.WorldgenRandom, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;

public class WorldgenRandom extends LegacyRandomSource {
    private final RandomSource randomSource;

    public WorldgenRandom(RandomSource randomSource) {
        super(0L);
        this.randomSource = randomSource;
    }

    @Override
    public void m_188584_(long seed) {
        // Reseeds only a LegacyRandomSource, while Minecraft's WorldgenRandom reseeds any wrapped
        // source.
        if (randomSource instanceof LegacyRandomSource legacy) legacy.m_188584_(seed);
    }

    @Override
    public int m_64707_(int bits) {
        return randomSource instanceof LegacyRandomSource legacy ? legacy.m_64707_(bits)
                : (int) (randomSource.m_188505_() >>> 64 - bits);
    }

    /** setLargeFeatureWithSalt */
    public void m_190058_(long levelSeed, int x, int z, int salt) {
        m_188584_((long) x * 341873128712L + (long) z * 132897987541L + levelSeed + salt);
    }
}
