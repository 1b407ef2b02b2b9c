/*
 * Holds the on/off switch, shadow flag and counters for the front cache kept in Immersive
 * Optimization's tick scheduler, plus its one-time log. With SHADOW on, each cache hit is
 * recomputed and passed to shadow. shadow counts every check and logs the first 20 cached values
 * that differ from the fresh ones. announce logs the cache's use once.
 */
package bons.furious.patch.immersiveoptimization_c49;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches and shadow counters of the front cache that {@code TickSchedulerFrontCacheMixin} keeps
 * in Immersive Optimization's {@code TickScheduler.shouldTick}.
 */
public final class IoFrontCache {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Used as the feature name in both log messages.
     */
    static final String KEY = "immersiveoptimization_tick_front_cache";

    /** Off with {@code -Dbons_and_furious.immersiveoptimizationTickFrontCache=false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.immersiveoptimizationTickFrontCache", "true"));

    /** Every cache hit is recomputed and compared. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.immersiveoptimizationTickFrontCache.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private IoFrontCache() {
    }

    /** Counts one shadow check of {@code what}; a cached value unlike the fresh one is a mismatch, the first 20 logged. */
    public static void shadow(Object cached, Object fresh, String what) {
        SHADOW_CHECKS.incrementAndGet();
        // Objects.equals treats two nulls as equal, so a null cached value against a null fresh
        // value is not a mismatch.
        if (Objects.equals(cached, fresh)) return;
        long n = SHADOW_MISMATCHES.incrementAndGet();
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: {} cached {}, fresh {}", KEY, n, what, cached, fresh);
        }
    }

    /** Logs once that the cache applies. */
    public static void announce() {
        if (announced) return;
        // The second check inside the lock lets exactly one thread set the flag. That thread alone
        // logs the message, after releasing the lock.
        synchronized (IoFrontCache.class) {
            if (announced) return;
            announced = true;
        }
        LOGGER.info("Bons and Furious: {} applies (Immersive Optimization's tick scheduler keeps the level data and "
                + "chunk priorities it looked up){}", KEY, SHADOW ? " - shadow verification on" : "");
    }
}
