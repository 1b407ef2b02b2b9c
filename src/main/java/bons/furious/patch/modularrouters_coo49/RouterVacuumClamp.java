package bons.furious.patch.modularrouters_coo49;

import org.apache.logging.log4j.LogManager;

/**
 * Clamps a vacuum module's negative take amount to zero so that nothing is taken when the
 * buffer already holds more than the regulator amount.
 */
public final class RouterVacuumClamp {

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.modularroutersVacuumNegativeSplitFix", "true"));

    private static volatile boolean announced;

    private RouterVacuumClamp() {
    }

    /**
     * @param remaining
     *            the amount the module may take
     * @return zero when the amount is negative and the fix is enabled, otherwise the amount
     *         unchanged
     */
    public static int amount(int remaining) {
        // Non-negative amounts, and any amount while the fix is off, pass through unchanged; for
        // example -4 becomes 0 only when enabled.
        if (remaining >= 0 || !enabled) {
            return remaining;
        }
        // The message is logged on the first clamp, not when the class loads.
        if (!announced) {
            announced = true;
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: modularrouters_vacuum_negative_split_fix"
                    + " applies (a vacuum module whose buffer already holds more than its regulator amount takes nothing instead of duplicating the item on the ground)");
        }
        return 0;
    }
}
