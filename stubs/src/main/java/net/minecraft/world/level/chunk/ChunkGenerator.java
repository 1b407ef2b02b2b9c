// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkGenerator, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public abstract class ChunkGenerator {
    /** biomeSource */
    protected final BiomeSource f_62137_;

    protected ChunkGenerator(BiomeSource source) {
        this.f_62137_ = source;
    }

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return f_62137_;
    }

    /** getBaseHeight: terrain is engine work, so the stand-in's is flat at sea level. */
    public int m_214096_(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
                         net.minecraft.world.level.LevelHeightAccessor heights, net.minecraft.world.level.levelgen.RandomState random) {
        return 63;
    }

    /** getBiomeGenerationSettings: the stand-in's biomes carry no features. */
    public net.minecraft.world.level.biome.BiomeGenerationSettings m_223131_(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome) {
        return new net.minecraft.world.level.biome.BiomeGenerationSettings(java.util.Set.of());
    }
}
