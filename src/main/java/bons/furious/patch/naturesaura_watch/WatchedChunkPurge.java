/*
 * Drops a player's entry for a chunk from a tracked UUID-to-chunk multimap when Forge reports that
 * the player stopped watching that chunk. track() must run first: it installs the map and
 * registers the listener once, and onUnWatch reads whatever map was installed last. Each removal
 * is counted in REMOVED, and the first is logged.
 */
package bons.furious.patch.naturesaura_watch;

import com.google.common.collect.ListMultimap;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * When a player stops watching a chunk, removes that player's entry for the chunk
 * from Nature's Aura's pending list, which otherwise keeps it.
 */
public final class WatchedChunkPurge {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(
                    System.getProperty("bons_and_furious.naturesauraWatchedChunkPurge", "true"));

    /** Entries this patch has removed. */
    public static final AtomicLong REMOVED = new AtomicLong();

    private static volatile ListMultimap<UUID, ChunkPos> pending;
    private static volatile boolean registered;
    private static volatile boolean announced;

    private WatchedChunkPurge() {
    }

    /**
     * Synchronized so that the registered check-and-set happens once; the map is still replaced on
     * every call. If registration throws, registered stays true, so it is not retried.
     */
    public static synchronized void track(ListMultimap<UUID, ChunkPos> map) {
        pending = map;
        if (registered) return;
        registered = true;
        try {
            // Lowest priority, and true means cancelled events are delivered too.
            MinecraftForge.EVENT_BUS.<ChunkWatchEvent.UnWatch>addListener(EventPriority.LOWEST, true,
                    ChunkWatchEvent.UnWatch.class, WatchedChunkPurge::onUnWatch);
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: naturesaura_watched_chunk_purge could not register its listener ({}); the pending list stays as stock",
                    t.toString());
        }
    }

    /**
     * Does nothing while disabled or before any map is tracked.
     */
    public static void onUnWatch(ChunkWatchEvent.UnWatch event) {
        // Read the tracked list once.
        final ListMultimap<UUID, ChunkPos> map = pending;
        if (!enabled || map == null) return;
        // Only an actual removal counts.
        if (map.remove(event.getPlayer().m_20148_(), event.getPos())) {
            REMOVED.incrementAndGet();
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: naturesaura_watched_chunk_purge applies (chunks a player stops watching leave Nature's Aura's pending list)");
            }
        }
    }
}
