// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeManager, written from this mod's calls.
package net.minecraft.world.level.biome;

public class BiomeManager {
    private NoiseBiomeSource noiseBiomeSource;
    private long biomeZoomSeed;

    public BiomeManager(NoiseBiomeSource noiseBiomeSource, long biomeZoomSeed) {
        this.noiseBiomeSource = noiseBiomeSource;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    /** The stand-in's manager of no source. */
    public BiomeManager() {
    }

    /** obfuscateSeed: the seed hashed for biome zoom */
    public static long m_47877_(long seed) {
        return com.google.common.hash.Hashing.sha256().hashLong(seed).asLong();
    }

    /** getBiome: the noise biome of the quart holding the position (zoom fuzzing is engine work, left out) */
    public net.minecraft.core.Holder<Biome> m_204214_(net.minecraft.core.BlockPos pos) {
        return noiseBiomeSource.m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    public interface NoiseBiomeSource {
        /** getNoiseBiome */
        net.minecraft.core.Holder<Biome> m_203495_(int x, int y, int z);
    }
}
