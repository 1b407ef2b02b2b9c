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
}
