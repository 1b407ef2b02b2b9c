package bons.furious.patch.powah_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips pushing energy to neighbours when a Powah block has none to give.
 */
public final class PowahEnergyPush {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.powahZeroEnergyPushSkip", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private PowahEnergyPush() {
    }

    /**
     * Whether the push should be dropped before it looks at the neighbours.
     */
    public static boolean idle(long energy) {
        // Zero or negative energy counts as nothing to give. When disabled, the push always goes
        // ahead.
        if (!enabled || energy > 0L) {
            return false;
        }

        // Only the first skipped push is logged.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: powah_zero_energy_push_skip applies (Powah blocks with nothing to give no longer ask their neighbours to take 0)");
        }

        return true;
    }
}
