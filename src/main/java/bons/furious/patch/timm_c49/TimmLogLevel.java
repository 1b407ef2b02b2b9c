package bons.furious.patch.timm_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.apache.logging.log4j.LogManager;
import org.slf4j.Logger;

/**
 * Writes The Immersive Music Mod's wrapped log messages at DEBUG level
 * instead of the original level. When disabled or without a logger, the
 * original call runs unchanged.
 */
public final class TimmLogLevel {
    private TimmLogLevel() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.timmDebugLogLevel", "true"));

    private static volatile boolean announced;

    /**
     * A null logger is handed to the original call unchanged.
     */
    public static void log(Logger logger, String message, Operation<Void> original) {
        if (enabled && logger != null) {
            if (!announced) {
                announce();
            }
            // Only the message is passed on; whatever level the original call used is dropped.
            logger.debug(message);
        } else {
            original.call(logger, message);
        }
    }

    /**
     * The recheck under the lock logs the message only once when two threads race past the
     * unlocked check.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LogManager.getLogger("Bons and Furious").info(
            "Bons and Furious: timm_debug_log_level applies (The Immersive Music Mod's debug messages are written at DEBUG level, so they no longer fill the console and latest.log)");
    }
}
