/*
 * Tests WatchedChunkPurge, which removes a chunk from a tracked per-player pending multimap when
 * Forge posts ChunkWatchEvent.UnWatch for that player and chunk. track hands over the multimap,
 * and REMOVED counts removals across the whole run, so it is read before and compared after.
 */
package bons.furious.patch.naturesaura_watch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkWatchEvent;

import org.junit.jupiter.api.Test;

class WatchedChunkPurgeTest {
    @Test
    void aChunkThePlayerStopsWatchingLeavesTheTrackedPendingList() {
        ServerPlayer player = new ServerPlayer(), other = new ServerPlayer();
        ChunkPos here = new ChunkPos(1, 2), there = new ChunkPos(3, 4);
        ListMultimap<UUID, ChunkPos> pending = ArrayListMultimap.create();
        // Keys are the players' m_20148_ values; both players list here, and the first also lists
        // there.
        pending.put(player.m_20148_(), here);
        pending.put(player.m_20148_(), there);
        pending.put(other.m_20148_(), here);
        WatchedChunkPurge.track(pending);
        long removed = WatchedChunkPurge.REMOVED.get();

        MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, here, new ServerLevel()));
        // The second identical UnWatch finds nothing left, so REMOVED rises by one, not two, and
        // the other player's here stays.
        MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, here, new ServerLevel()));
        assertEquals(List.of(there), pending.get(player.m_20148_()));
        assertEquals(List.of(here), pending.get(other.m_20148_()));
        assertEquals(removed + 1, WatchedChunkPurge.REMOVED.get());

        // Turned off, the handler leaves the other player's list untouched; finally restores the
        // shared flag.
        WatchedChunkPurge.enabled = false;
        try {
            MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(other, here, new ServerLevel()));
        } finally {
            WatchedChunkPurge.enabled = true;
        }
        assertEquals(List.of(here), pending.get(other.m_20148_()));
    }
}
