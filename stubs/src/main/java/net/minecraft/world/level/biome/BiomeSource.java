// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource, written from this mod's calls.
package net.minecraft.world.level.biome;

public abstract class BiomeSource {

    /** getNoiseBiome: the stand-in source holds no biomes. */
    public net.minecraft.core.Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return null;
    }
}
