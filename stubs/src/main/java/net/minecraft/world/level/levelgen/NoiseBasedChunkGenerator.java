// Stand-in for Minecraft's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator, written from this mod's calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /**
     * Minecraft's constructor also takes the noise settings.
     */
    public NoiseBasedChunkGenerator(BiomeSource source) {
        super(source);
    }
}
