package bons.furious.patch.crittersandcompanions_coo49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Spaces out the idle otters' and leaf insects' search for dropped food to once every
 * {@link #INTERVAL} ticks.
 */
public final class FoodScan {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Every value except "false", in any case, leaves this on.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.crittersandcompanionsFoodScanInterval", "true"));
    /**
     * Read once at class load, with a default of 4 and limits of 1 and 200.
     */
    public static final int INTERVAL = PureConfig.intValue("crittersandcompanions_food_scan_interval", 4, 1, 200);
    private static volatile boolean announced;

    private FoodScan() {
    }

    /**
     * Fails open: a clock still at its unset sentinel, or one that has gone backwards, never skips.
     *
     * @param now     the current game time
     * @param lastRun the time of the last search, Long.MIN_VALUE before the first
     */
    public static boolean skip(long now, long lastRun) {
        // The sentinel check comes first because now - Long.MIN_VALUE overflows to a negative
        // value and would otherwise skip forever. With INTERVAL 4 and lastRun 100, ticks 101 to
        // 103 skip, while 104 and anything below 100 run.
        if (!enabled || lastRun == Long.MIN_VALUE || now - lastRun >= INTERVAL || now < lastRun) {
            return false;
        }

        // The volatile read keeps the lock off the hot path; announce checks again under the lock,
        // so the line is logged once.
        if (!announced) {
            announce();
        }

        return true;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }

        announced = true;
        LOGGER.info("Bons and Furious: crittersandcompanions_food_scan_interval: idle otters and leaf insects look for dropped food every {} ticks", INTERVAL);
    }
}
