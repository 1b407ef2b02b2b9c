// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkSource, written from this mod's calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {

    /** getChunk: the stand-in source keeps no chunks. */
    public ChunkAccess m_7587_(int x, int z, ChunkStatus status, boolean load) {
        return null;
    }
}
