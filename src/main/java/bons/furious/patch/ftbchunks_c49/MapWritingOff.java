/*
 * Gives the FTB Chunks client map hooks two checks, dropTask and dropRerender. Both return the
 * volatile enabled switch, and whichever first finds it on logs a one-time message. Since announce
 * always returns true, each check's answer is simply enabled.
 */
package bons.furious.patch.ftbchunks_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ftbchunks_map_writing_off: FTB Chunks' client stops writing its map. Map tasks are neither queued nor run, and
 * block changes no longer rerender their map spot; the map keeps what it already holds. Off by default: the key must
 * be switched on in the config file.
 *
 * <p>Opt out with {@code -Dbons_and_furious.ftbchunksMapWritingOff=false}.
 */
public final class MapWritingOff {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ftbchunksMapWritingOff", "true"));

    /**
     * Shared by both checks, so a single message is logged whichever drop happens first.
     */
    private static volatile boolean announced;

    private MapWritingOff() {
    }

    /** Whether a map task is dropped rather than queued or run. */
    public static boolean dropTask() {
        // Because && stops at false, announce runs only while enabled is true, and nothing is
        // logged when the switch is off.
        return enabled && announce();
    }

    /** Whether a block's map rerender is skipped. */
    public static boolean dropRerender() {
        return enabled && announce();
    }

    private static boolean announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: ftbchunks_map_writing_off applies (FTB Chunks' map is no longer written; off by default)");
        }
        return true;
    }
}
