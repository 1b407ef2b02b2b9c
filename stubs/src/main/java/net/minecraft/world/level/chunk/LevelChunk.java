// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    private final ChunkPos pos;

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** A chunk at the position holding the sections. */
    public LevelChunk(ChunkPos pos, LevelChunkSection[] sections) {
        this(pos);
        this.f_187612_ = sections;
    }

    /** sections: one per 16 blocks of the overworld's height, from y -64. */
    private final LevelChunkSection[] sections = new LevelChunkSection[24];

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    /** getSectionYFromSectionIndex */
    public int m_151568_(int index) {
        return index - 4;
    }
}
