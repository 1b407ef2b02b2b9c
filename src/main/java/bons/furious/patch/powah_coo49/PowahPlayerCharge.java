package bons.furious.patch.powah_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drops the player charge when there is nothing to give or no charge rate.
 */
public final class PowahPlayerCharge {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.powahIdlePlayerChargeSkip", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private PowahPlayerCharge() {
    }

    /**
     * Whether the charge should return before touching the player's inventory.
     */
    public static boolean idle(long energy, long chargeRate) {
        // The charge is skipped if either value is zero or negative. For example, 1000 energy with
        // a rate of 0 still skips.
        if (!enabled || energy > 0L && chargeRate > 0L) {
            return false;
        }

        // Only the first skipped charge is logged.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: powah_idle_player_charge_skip applies (an empty Player Transmitter or Battery leaves the player's inventory alone)");
        }
        return true;
    }
}
