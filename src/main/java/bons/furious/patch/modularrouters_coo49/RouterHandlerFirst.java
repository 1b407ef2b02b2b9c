package bons.furious.patch.modularrouters_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * Records that a router module's remembered item handler is answered before its world is
 * looked up.
 */
public final class RouterHandlerFirst {

    /**
     * Same switch rule: only "false" disables it.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.modularroutersCachedHandlerFirst", "true"));

    private static volatile boolean announced;

    private RouterHandlerFirst() {
    }

    /**
     * Logs once that the patch applied; later calls return immediately.
     */
    public static void acted() {
        // The flag is set before logging, so every call after the first returns here without
        // touching the logger.
        if (announced) {
            return;
        }
        announced = true;

        LogManager.getLogger("Bons and Furious").info("Bons and Furious: modularrouters_cached_handler_first"
                + " applies (a router module's remembered item handler is answered before its world is looked up)");
    }
}
