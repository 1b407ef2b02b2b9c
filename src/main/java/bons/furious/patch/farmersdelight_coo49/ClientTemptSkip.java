package bons.furious.patch.farmersdelight_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Farmer's Delight no longer builds tempt goals for client copies of mobs.
 */
@SuppressWarnings("all")
public final class ClientTemptSkip {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.farmersdelightClientTemptGoalSkip", "true"));

    private static volatile boolean announced;

    private ClientTemptSkip() {}

    /** True when the tempt goals should not be built: a client-side level with the patch enabled. */
    public static boolean skip(boolean client) {
        // Server-side levels and a disabled patch always get false, so goals are built as before.
        if (!client || !enabled) return false;
        // The unlocked check keeps later calls off the lock; announce() checks again under it so
        // the message is logged once.
        if (!announced) announce();
        return true;
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: farmersdelight_client_tempt_goal_skip: Farmer's Delight no longer builds tempt goals for client copies of mobs");
    }
}
