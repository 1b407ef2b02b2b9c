/*
 * Holds the kill switch for skipping idle chunk manager ticks and the skip counter. skipped bumps
 * the counter and logs one notice on the first skip.
 */
package bons.furious.patch.rpl_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switch and count of Ritchie's Projectile Library chunk manager ticks skipped while it holds no chunks, queue
 * entries or loaded chunks (ChunkManagerIdleMixin).
 */
public final class RplIdleSkip {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless -Dbons_and_furious.rplChunkManagerIdleSkip=false is set. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.rplChunkManagerIdleSkip", "true"));

    /** Ticks skipped. */
    public static long skips;

    private static volatile boolean announced;

    private RplIdleSkip() {}

    /** Counts a skipped tick; the first one announces. */
    public static void skipped() {
        skips++;
        // The volatile flag stops later skips from repeating the notice.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: rpl_chunk_manager_idle_skip applies (an idle Ritchie's Projectile Library chunk manager skips its tick)");
        }
    }
}
