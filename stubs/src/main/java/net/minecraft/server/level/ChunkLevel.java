// Stand-in for Minecraft's net.minecraft.server.level.ChunkLevel, written from this mod's calls.
package net.minecraft.server.level;

public final class ChunkLevel {
    /** A chunk at this ticket level may tick its blocks (block ticking is level 32 and below). */
    public static boolean m_287283_(int level) {
        return level <= 32;
    }
}
