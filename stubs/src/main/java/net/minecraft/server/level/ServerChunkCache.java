// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache, written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache extends ChunkSource {
    /** chunkMap */
    public final ChunkMap f_8325_ = new ChunkMap();

    /** addRegionTicket: ticket bookkeeping is not modelled here. */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }

    /** getChunkNow: the chunk if it is loaded, without loading it. */
    public LevelChunk m_7131_(int x, int z) {
        return (LevelChunk) m_7587_(x, z, ChunkStatus.f_62326_, false);
    }

    /** broadcast: sends the packet to the players tracking the entity (networking, not modelled here). */
    public void m_8445_(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
    }

    /** hasChunk: chunk loading is not modelled here, so no chunk is present. */
    public boolean m_5563_(int x, int z) {
        return false;
    }
}
