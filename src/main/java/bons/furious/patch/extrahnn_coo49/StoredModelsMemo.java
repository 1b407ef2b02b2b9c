package bons.furious.patch.extrahnn_coo49;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extra HNN's data models: the stored model ids, parsed once per string and kept.
 *
 * Find-or-parse with putIfAbsent: two threads racing on the first read build two
 * equal ids and one of them wins the map. The map stops growing at MAX_IDS entries;
 * strings beyond that are parsed every time.
 */
public final class StoredModelsMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.extrahnnStoredModelsMemo", "true"));

    // On a hit, parse the string again, compare it with the kept id and serve the
    // fresh parse.
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.extrahnnStoredModelsMemo.shadow");

    // Count the hits served from the memo.
    static final boolean COUNT = Boolean.getBoolean(
        "bons_and_furious.extrahnnStoredModelsMemo.count");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong HITS = new AtomicLong();

    /** The memo's upper bound. */
    static final int MAX_IDS = 4096;

    private static final ConcurrentHashMap<String, ResourceLocation> IDS = new ConcurrentHashMap<>();
    private static volatile boolean announced;

    private StoredModelsMemo() {}

    public static ResourceLocation id(final String stored) {
        // Off: the string is parsed on every call, and the memo is neither read nor filled.
        if (!enabled) return new ResourceLocation(stored);

        // A null string throws here, because ConcurrentHashMap accepts no null keys.
        ResourceLocation memo = IDS.get(stored);
        if (memo == null) {
            final var fresh = new ResourceLocation(stored);
            // size() and putIfAbsent are separate steps, so concurrent misses can leave the map
            // slightly above MAX_IDS.
            if (IDS.size() < MAX_IDS) IDS.putIfAbsent(stored, fresh);
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: extrahnn_stored_models_memo applies (data model"
                    + " items keep their parsed model ids)");
            }
            // A miss returns its own parse even if another thread's id won the map; the two ids
            // are equal.
            return fresh;
        }
        if (SHADOW) {
            final var parsed = new ResourceLocation(stored);
            SHADOW_CHECKS.incrementAndGet();
            // Beyond equals, the two accessor results are compared one by one.
            if ((!parsed.equals(memo) || !parsed.m_135827_().equals(memo.m_135827_())
                || !parsed.m_135815_().equals(memo.m_135815_()))
                && SHADOW_MISMATCHES.incrementAndGet() <= 20)
                LOGGER.warn("Bons and Furious: extrahnn_stored_models_memo shadow mismatch"
                    + " for id {}: kept {}, parsed {}", stored, memo, parsed);
            // Under the shadow, a hit serves the fresh parse, so a wrong kept id never reaches
            // callers.
            return parsed;
        }
        // Counts only plain hits; shadow hits go to SHADOW_CHECKS instead.
        if (COUNT) HITS.incrementAndGet();
        return memo;
    }

}
