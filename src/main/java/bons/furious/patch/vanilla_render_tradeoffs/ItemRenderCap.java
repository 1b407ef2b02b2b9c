package bons.furious.patch.vanilla_render_tradeoffs;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ItemRenderCap {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaItemEntityRenderCap", "true"));

    /** How many copies of a dropped stack get their model drawn. It defaults to
     *  one and is limited to the range 1 to 4. */
    public static final int CAP = PureConfig.intValue("vanilla_item_entity_render_cap", 1, 1, 4);

    private static boolean announced;

    private ItemRenderCap() {}

    /**
     * Counts at or below CAP pass through unchanged, as does any count while disabled. With CAP 1,
     * a count of 5 becomes 1 and 0 stays 0.
     */
    public static int cap(final int count) {
        if (!enabled || count <= CAP) {
            return count;
        }
        // Logs once, the first time a count is actually reduced.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_item_entity_render_cap applies "
                    + "(dropped stacks draw at most {} cop{} of their model)",
                    CAP, CAP == 1 ? "y" : "ies");
        }
        return CAP;
    }
}
