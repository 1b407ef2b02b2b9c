/*
 * Holds the kill switch for skipping same-value progress updates and the count of those skips;
 * skipped bumps the count and logs a single notice on the first call.
 */
package bons.furious.patch.titanium_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * Cancels a Titanium progress bar's setProgress when the value is the one it already holds
 * ({@code ProgressBarSameValueMixin}).
 */
public final class TitaniumProgress {
    private TitaniumProgress() {
    }

    public static volatile boolean enabled =
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.titaniumProgressSameValue", "true"));

    /**
     * A plain long, so concurrent skips may lose counts.
     */
    public static long skipped;

    private static volatile boolean announced;

    /** Counts one cancelled setProgress and announces the first. */
    public static void skipped() {
        skipped++;
        // The volatile flag keeps later skips from logging again.
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info(
                "Bons and Furious: titanium_progress_same_value applies (a Titanium progress bar set to the value it already holds is left as it is)");
        }
    }
}
