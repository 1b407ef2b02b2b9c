// Stand-in for Minecraft's net.minecraft.core.SectionPos, written from this mod's calls.
package net.minecraft.core;

public class SectionPos {
    /** blockToSectionCoord */
    public static int m_123171_(int block) {
        return block >> 4;
    }

    /** sectionToBlockCoord */
    public static int m_123223_(int sectionCoord) {
        return sectionCoord << 4;
    }

    /** posToSectionCoord */
    public static int m_175552_(double pos) {
        return m_123171_((int) Math.floor(pos));
    }

    /** blockToSectionCoord(double) */
    public static int m_235865_(double block) {
        return (int) Math.floor(block) >> 4;
    }
}
