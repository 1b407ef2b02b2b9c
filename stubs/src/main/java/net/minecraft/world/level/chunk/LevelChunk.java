// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    private net.minecraft.world.level.Level level;
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    /** getLevel */
    public net.minecraft.world.level.Level m_62953_() {
        return level;
    }

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** getSectionIndex: the stand-in's chunks span the overworld's height, from y -64. */
    public int m_151564_(int y) {
        return (y >> 4) + 4;
    }
}
