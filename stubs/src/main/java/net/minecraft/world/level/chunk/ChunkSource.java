// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource, written from this mod's calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {

    /** getChunk: the stand-in source keeps no chunks. */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return null;
    }

    /** getChunkNow: the chunk if it is loaded, without loading it. */
    public LevelChunk m_7131_(int x, int z) {
        return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, false);
    }
}
