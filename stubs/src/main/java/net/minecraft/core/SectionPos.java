// Stand-in for Minecraft's net.minecraft.core.SectionPos, written from this mod's calls.
package net.minecraft.core;

public class SectionPos {
    /** sectionToBlockCoord */
    public static int m_123223_(int sectionCoord) {
        return sectionCoord << 4;
    }
}
