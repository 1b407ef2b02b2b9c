// Stand-in for Minecraft's net.minecraft.server.level.TickingTracker, written from this mod's calls.
package net.minecraft.server.level;

public class TickingTracker {
    /** setLevel: level tracking is not modelled here. */
    protected void m_7351_(long position, int level) {
    }
}
