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

    /** asLong(int, int, int): x in the top 22 bits, z in the next 22, y in the low 20 */
    public static long m_123209_(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) y & 0xFFFFFL) | ((long) z & 0x3FFFFFL) << 20;
    }
}
