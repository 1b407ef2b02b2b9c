/*
 * Holds the missile fuse patch's switch, read once from a system property at class load, and a log
 * line written once the first time announce is called.
 */
package bons.furious.patch.cataclysm_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Switch and one-time log of the Wither homing missile's server-side fuse copy (MissileFuseMixin). */
public final class MissileFuse {
    /**
     * The key named in the log line.
     */
    public static final String KEY = "cataclysm_missile_fuse_server_copy";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless -Dbons_and_furious.cataclysmMissileFuseServerCopy=false is set. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cataclysmMissileFuseServerCopy", "true"));

    private static volatile boolean announced;

    private MissileFuse() {
    }

    /** Logs once, the first time a tick's fuse write stays in the server-side copy. */
    public static void announce() {
        // The flag is set before logging, so later calls return at once. announce does not consult
        // enabled itself.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (the Wither homing missile's fuse counts down in a server-side copy"
                    + " instead of its synced data)", KEY);
        }
    }
}
