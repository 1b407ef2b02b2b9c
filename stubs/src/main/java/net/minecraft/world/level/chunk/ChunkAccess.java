// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess, written from this mod's calls.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
    /** sections */
    protected LevelChunkSection[] f_187612_ = new LevelChunkSection[0];

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return f_187612_;
    }

    /** getMinBuildHeight: the overworld's floor. */
    public int m_141937_() {
        // Fixed here; Minecraft reads the chunk's height limits.
        return -64;
    }

    /** getSectionIndex: the index of the block height's section in {@link #m_7103_()}. */
    public int m_151564_(int y) {
        return (y >> 4) - (m_141937_() >> 4);
    }
}
