package bons.furious.patch.skyarena_coo49;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helpers for the lean Sky Arena spawn-square sweep: the open-position test, the
 * sweep counter and the shadow comparison of lean and original results.
 */
public final class SkyarenaSpawnScan {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static final String KEY = "skyarena_spawn_scan_lean";

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.skyarenaSpawnScanLean", "true"));

    // Shadow mode: compare the lean sweep with the original and count mismatches.
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.skyarenaSpawnScanLean.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    // Number of lean sweeps taken.
    public static final AtomicLong SWEEPS = new AtomicLong();

    /**
     * Per-thread storage pairs each keep with the compare that follows on the same thread.
     */
    private static final ThreadLocal<List<BlockPos>> KEPT = new ThreadLocal<>();

    private static volatile boolean announced;

    private SkyarenaSpawnScan() {
    }

    /** A position is open when its block's collision shape is empty. */
    public static boolean open(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /** Counts one lean sweep and logs the first one. */
    public static void announce() {
        SWEEPS.incrementAndGet();
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Sky Arena's altar spawn-square sweep uses one reusable position)", KEY);
        }
    }

    public static void keep(List<BlockPos> kept) {
        KEPT.set(kept);
    }

    public static void compare(List<BlockPos> original) {
        List<BlockPos> kept = KEPT.get();
        // Cleared before the null check so a stale list can never pair with a later compare.
        KEPT.remove();
        // With no keep since the last compare, there is nothing to check and nothing is counted.
        if (kept == null) {
            return;
        }
        SHADOW_CHECKS.incrementAndGet();
        if (!kept.equals(original)) {
            long mismatch = SHADOW_MISMATCHES.incrementAndGet();
            if (mismatch <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: lean sweep {} squares, original {}",
                        KEY, mismatch, kept.size(), original == null ? -1 : original.size());
            }
        }
    }
}
