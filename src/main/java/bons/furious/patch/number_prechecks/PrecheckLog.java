package bons.furious.patch.number_prechecks;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Logging shared by the pre-checks: the line that announces a pre-check applies,
 * and shadow mismatch warnings, capped so a problem cannot also flood the log.
 */
final class PrecheckLog {
    private static final Logger LOGGER = LogUtils.getLogger();

    private PrecheckLog() {
    }

    static void applies(final String key, final String message, final boolean shadow) {
        LOGGER.info("Bons and Furious: {} applies ({}){}", key, message, shadow ? " - shadow verification on" : "");
    }

    /**
     * Every mismatch increments the counter, so the total stays exact. Only the first 20 are
     * written to the log.
     */
    static void mismatch(final String key, final AtomicLong counter, final String details) {
        final long count = counter.incrementAndGet();
        if (count <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: {}", key, count, details);
        }
    }
}
