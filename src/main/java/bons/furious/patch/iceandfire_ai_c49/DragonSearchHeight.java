package bons.furious.patch.iceandfire_ai_c49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces the vertical reach of Ice and Fire's dragon target search with a
 * configured height, used both above and below the dragon.
 */
public final class DragonSearchHeight
{
    public static final String KEY = "iceandfire_dragon_target_search_height";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any property value other than "false", in any case, leaves the patch on; an unset property
     * counts as on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireDragonTargetSearchHeight", "true"));

    /** The height the search is capped at. */
    public static final int HEIGHT = PureConfig.intValue(KEY, 32, 1, 512);

    private static volatile boolean announced;

    private DragonSearchHeight()
    {
    }

    /**
     * Returns the configured height in place of the given reach, or the given reach unchanged
     * while disabled; the log line is written on the first call that applies.
     */
    public static double height(double vanilla)
    {
        if (!enabled)
        {
            return vanilla;
        }

        if (!announced)
        {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (dragons search for targets up to {} blocks above and below them)", KEY, HEIGHT);
        }

        return HEIGHT;
    }
}
