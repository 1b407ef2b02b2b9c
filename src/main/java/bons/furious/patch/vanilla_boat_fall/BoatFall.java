/*
 * Decides, for the boat-fall patch, whether a boat landing from a fall is kept. keep() answers
 * with the enabled flag and logs once, the first time it answers true.
 */
package bons.furious.patch.vanilla_boat_fall;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runtime controller for the vanilla {@code vanilla_boat_fall_keep} patch: a boat that lands from a
 * fall is kept instead of being killed, and the planks and sticks of that break are not dropped.
 */
public final class BoatFall {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Only the exact text false, in any case, turns the patch off; an absent property leaves it
     * on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaBoatFallKeep", "true"));

    private static volatile boolean announced;

    private BoatFall() {}

    /** Whether a falling boat is kept rather than killed. */
    public static boolean keep() {
        if (!enabled) return false;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_boat_fall_keep applies (a boat that falls is kept instead of breaking)");
        }
        return true;
    }
}
