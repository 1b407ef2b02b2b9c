/*
 * Holds the client-side switches for not rebuilding chunk sections when a Virtual Sacrificer's
 * slot changes, counts each skip, and logs a single notice on the first skip from either route.
 */
package bons.furious.patch.sanguinenetworks_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * Counters and the one-time applies notice.
 */
public final class SacrificerClientSync {

    /**
     * Both default to on; only the property value "false", in any case, turns one off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.sanguinenetworksClientSyncNoRemesh", "true"));
    public static volatile boolean leoEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.sanguinenetworksLeoClientSyncNoRemesh", "true"));
    public static long skipped;

    private static volatile boolean announced;

    private SacrificerClientSync() {
    }

    /**
     * The leo argument only picks the route name in the notice; both routes share the counter and
     * the one-time flag.
     */
    public static void skipped(boolean leo) {
        skipped++;
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: {} applies (a Virtual Sacrificer's slot change no longer rebuilds the client's chunk sections)", leo ? "sanguinenetworks_leo_client_sync_no_remesh" : "sanguinenetworks_client_sync_no_remesh");
        }
    }
}
