// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap, written from this mod's calls.
package net.minecraft.server.level;

public class ChunkMap {
    private final ChunkMap.DistanceManager f_140145_ = new ChunkMap.DistanceManager();

    /** getDistanceManager */
    public net.minecraft.server.level.DistanceManager m_143145_() {
        return f_140145_;
    }

    /** getVisibleChunkIfPresent: no chunk holders are kept here. */
    protected ChunkHolder m_140327_(long pos) {
        return null;
    }

    /** promoteChunkMap: nothing to promote here. */
    boolean m_140324_() {
        return false;
    }

    class DistanceManager extends net.minecraft.server.level.DistanceManager {
    }
}
