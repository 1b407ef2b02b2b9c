// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    /** chunkMap */
    public final ChunkMap f_8325_ = new ChunkMap();

    /** addRegionTicket: ticket bookkeeping is not modelled here. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    /** hasChunk: chunk loading is not modelled here, so no chunk is present. */
    public boolean m_5563_(int x, int z) {
        return false;
    }
}
