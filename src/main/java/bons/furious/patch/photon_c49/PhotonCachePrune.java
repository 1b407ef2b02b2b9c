package bons.furious.patch.photon_c49;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Removes empty entries from Photon's block effect cache once it has grown.
 */
public final class PhotonCachePrune {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enabled unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.photonBlockEffectCachePrune", "true"));

    /** Smallest cache size at which a sweep runs. */
    public static final int MIN_SWEEP = 64;

    /** Insert flag, cleared by {@link #afterInsert}. */
    public static boolean inserted;

    private static volatile boolean announced;

    /** Size at which the next sweep runs; after a sweep it is twice the remaining size, so sweeps happen once per doubling. */
    private static int nextSweep = MIN_SWEEP;

    public static long pruned;
    public static long sweeps;

    private PhotonCachePrune() {}

    /** Clears the insert flag and sweeps the cache once it has reached the next threshold. */
    public static void afterInsert(Map<?, ?> cache, Object put) {
        // Cleared on every call, even when disabled or below the threshold.
        inserted = false;
        if (enabled && cache.size() >= nextSweep) sweep(cache, put);
    }

    // removes empty list values other than the one just inserted
    private static void sweep(Map<?, ?> cache, Object put) {
        int before = cache.size();
        // The just-inserted value survives even if empty, by identity. Values that are not Lists
        // are never removed.
        cache.values().removeIf(v -> v != put && v instanceof List<?> l && l.isEmpty());
        int after = cache.size();
        // Example: 200 entries, 150 removed leaves 50, so the next sweep is at 100. 20 left gives
        // max(64, 40) = 64, which keeps small caches from sweeping every insert.
        nextSweep = Math.max(MIN_SWEEP, after * 2);
        sweeps++;
        // Announces only when something was actually removed.
        if (after < before) {
            pruned += before - after;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: photon_block_effect_cache_prune applies"
                        + " (empty Photon block effect cache entries are removed; {} this time)", before - after);
            }
        }
    }
}
