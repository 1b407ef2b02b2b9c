/*
 * Holds a start-time switch for Distant Horizons' light-section lock and a one-time log of the
 * first time the lock is skipped. SKIP is final, so its value is the same for a lock and its
 * matching unlock. Because announce returns true, a check written as SKIP && announce() yields
 * SKIP and logs on the first pass.
 */
package bons.furious.patch.distanthorizons_light_check;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The switch behind {@code distanthorizons_light_check}: Distant Horizons' light sections read and
 * write without taking their lock. It is read once at start and never changes, because the lock's
 * unlock is skipped whenever it is set.
 *
 * <p>{@code -Dbons_and_furious.distanthorizonsLightCheck=false} turns it off.
 */
public final class LightCheck {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any property value other than false, with case ignored, leaves it on. Unlike the volatile
     * switches elsewhere, this one is fixed for the life of the process.
     */
    public static final boolean SKIP = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.distanthorizonsLightCheck", "true"));

    private static volatile boolean announced;

    private LightCheck() {
    }

    /** Logs the first skipped lock; always true. */
    public static boolean announce() {
        // Setting the flag before logging keeps later calls from logging again.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: distanthorizons_light_check applies (Distant Horizons' light sections "
                    + "are read and written without their lock)");
        }
        return true;
    }
}
