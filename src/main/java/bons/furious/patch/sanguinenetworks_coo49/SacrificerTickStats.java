/*
 * Holds the switches for reusing a Virtual Sacrificer's data-model stats within a tick, counts
 * each reuse, and logs one notice per route the first time that route reuses. plainModels reports
 * whether extrahnn is absent, worked out once when the nested holder class first loads. In shadow
 * mode, callers pass a kept value and the mod's answer to shadow or shadowPair. Both count each
 * check and warn on the first twenty mismatches; shadow returns the computed value and shadowPair
 * the given result.
 */
package bons.furious.patch.sanguinenetworks_coo49;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SacrificerTickStats {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Both default to on; only the property value "false", in any case, turns one off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.sanguinenetworksTickStatsReuse", "true"));
    public static volatile boolean leoEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.sanguinenetworksLeoTickStatsReuse", "true"));

    /** Shadow-mode switches for the reuse and their counters. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.sanguinenetworksTickStatsReuse.shadow");
    public static final boolean LEO_SHADOW = Boolean.getBoolean("bons_and_furious.sanguinenetworksLeoTickStatsReuse.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long reused;

    private static volatile boolean announced;
    private static volatile boolean announcedLeo;

    private SacrificerTickStats() {
    }

    /**
     * Whether the {@code extrahnn} mod is absent; {@code false} when the mod list cannot be read.
     */
    private static final class Extra {
        /**
         * Kept in a nested holder so the mod list is read on the first plainModels call, not when
         * the outer class loads.
         */
        static final boolean ABSENT;

        static {
            boolean absent = false;
            try {
                var modList = ModList.get();
                // A null mod list counts as absent, while a throw leaves the answer false.
                absent = modList == null || !modList.isLoaded("extrahnn");
            } catch (Throwable ignored) {
                absent = false;
            }
            ABSENT = absent;
        }
    }

    public static boolean plainModels() {
        return Extra.ABSENT;
    }

    public static void reusedOne(boolean leo) {
        reused++;
        // Each route has its own flag, so each notice appears at most once, while both routes
        // share the reuse counter.
        boolean first = leo ? !announcedLeo : !announced;
        if (!first) return;
        if (leo) announcedLeo = true; else announced = true;
        LOGGER.info("Bons and Furious: {} applies (the Virtual Sacrificer works out its data model's stats once per tick)", leo ? "sanguinenetworks_leo_tick_stats_reuse" : "sanguinenetworks_tick_stats_reuse");
    }

    public static int shadow(String label, int reference, int computed) {
        SHADOW_CHECKS.incrementAndGet();
        if (reference != computed) {
            mismatch(label, reference, computed);
        }
        return computed;
    }

    public static <P> P shadowPair(String label, Object ra, Object rs, Object ca, Object cs, P result) {
        SHADOW_CHECKS.incrementAndGet();
        // Objects.equals treats two nulls as equal; a mismatch is logged as pairs such as "3/5"
        // kept against "3/6" answered.
        if (!Objects.equals(ra, ca) || !Objects.equals(rs, cs)) {
            mismatch(label, ra + "/" + rs, ca + "/" + cs);
        }
        return result;
    }

    private static void mismatch(String label, Object reference, Object computed) {
        // The counter keeps rising past 20, but warnings stop there, so a lasting mismatch cannot
        // flood the log.
        long n = SHADOW_MISMATCHES.incrementAndGet();
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: kept {} but the mod answered {}", label, n, reference, computed);
        }
    }
}
