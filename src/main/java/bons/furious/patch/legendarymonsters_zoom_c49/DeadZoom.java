package bons.furious.patch.legendarymonsters_zoom_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The gate for Legendary Monsters' dynamic-zoom raycasts whose result is thrown away.
 */
public final class DeadZoom {

    /** Where the announcement goes. */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether to skip the raycast. Defaults to {@code true}; flip via
     * {@code -Dbons_and_furious.legendaryMonstersDeadZoomSkip=false}.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendaryMonstersDeadZoomSkip", "true"));

    /** Set once the first skip announces itself. */
    private static volatile boolean announced;

    private DeadZoom() {}

    /**
     * Whether this raycast should be skipped.
     */
    public static boolean skip() {
        // Disabled: every raycast runs.
        if (!enabled) {
            return false;
        }
        // An unlocked flag, so concurrent first skips may each log.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Legendary Monsters' dynamic zoom no longer"
                    + " casts raycasts whose result it throws away)", "legendary_monsters_dead_zoom_skip");
        }
        // When enabled, every call skips; no state is consulted.
        return true;
    }
}
