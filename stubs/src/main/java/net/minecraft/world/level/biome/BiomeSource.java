// Stand-in for Minecraft's net.minecraft.world.level.biome.BiomeSource, written from this mod's calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {

    /** getNoiseBiome: choosing biomes is world generation, which the stand-in source does not do. */
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return null;
    }
}
