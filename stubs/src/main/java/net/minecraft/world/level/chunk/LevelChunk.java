// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, written from this mod's calls.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public class LevelChunk extends ChunkAccess {
    private final ChunkPos pos;

    /** A chunk at the position with the overworld's 24 sections, none set yet. */
    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
        this.f_187612_ = new LevelChunkSection[24];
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

    /** getSectionYFromSectionIndex */
    public int m_151568_(int index) {
        // The offset of 4 is fixed here; Minecraft adds its level's lowest section.
        return index - 4;
    }

    /**
     * Never set here, so getLevel gives null, whereas Minecraft's chunk always has its level.
     */
    private net.minecraft.world.level.Level level;

    /** getLevel */
    public net.minecraft.world.level.Level m_62953_() {
        return level;
    }
}
