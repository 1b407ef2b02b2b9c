// Stand-in for Xaero's Minimap's xaero.common.minimap.write.MinimapWriter, written from this mod's calls.
package xaero.common.minimap.write;

import xaero.common.minimap.region.MinimapChunk;

public class MinimapWriter {
    private MinimapChunk[][] loadedBlocks;
    private int loadedMapChunkX;
    private int loadedMapChunkZ;
    private int loadedLevels;

    public MinimapChunk[][] getLoadedBlocks() {
        // Always null here, unlike the real writer's loaded chunks.
        return loadedBlocks;
    }

    public int getLoadedMapChunkX() {
        return loadedMapChunkX;
    }

    public int getLoadedMapChunkZ() {
        return loadedMapChunkZ;
    }

    public int getLoadedLevels() {
        return loadedLevels;
    }
}
