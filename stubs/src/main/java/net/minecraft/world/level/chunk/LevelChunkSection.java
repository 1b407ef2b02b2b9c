// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written from this mod's calls.
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
    /** nonEmptyBlockCount */
    private short f_62969_;

    /** hasOnlyAir */
    public boolean m_188008_() {
        return f_62969_ == 0;
    }
}
