package bons.furious.patch.hexerei_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Two switches for Hexerei's dynamic lights:
 *
 * - {@code hexerei_empty_light_scan_fast_path}: while the mirrored source count is zero, the light
 *   scan answers at once.
 * - {@code hexerei_dynamic_lights_off}: Hexerei's bundled dynamic lights are off.
 */
public final class HexLights {
    static final String FAST_KEY = "hexerei_empty_light_scan_fast_path";
    static final String OFF_KEY = "hexerei_dynamic_lights_off";
    /**
     * Both switches start on; only a property set to "false", in any case, turns one off. They are
     * volatile, so a change at run time is seen by other threads.
     */
    public static volatile boolean fastPath = flag("hexereiEmptyLightScanFastPath");
    public static volatile boolean lightsOff = flag("hexereiDynamicLightsOff");
    /** Counting the fast answers and mirror writes stays behind a diagnostic switch. */
    static final boolean COUNT = Boolean.getBoolean("bons_and_furious.hexereiEmptyLightScanFastPath.count");
    /**
     * Plain longs, raised only while COUNT is on.
     */
    public static long fastAnswers;
    public static long mirrorWrites;
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile int sources;
    private static boolean announcedFast;
    private static boolean announcedOff;

    private HexLights() {}

    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Stores the current light source count for the fast path. */
    public static void mirror(int sources) {
        HexLights.sources = sources;
        if (COUNT) {
            mirrorWrites++;
        }
    }

    public static int mirrored() {
        return sources;
    }

    public static boolean noSources() {
        // Answers true only with the switch on and a mirrored count of exactly zero. Any other
        // count, negative included, falls through to false.
        if (fastPath && sources == 0) {
            if (COUNT) {
                fastAnswers++;
            }
            // This unlocked check skips the lock once the message is out. announce checks again
            // under its lock, so each message is logged at most once.
            if (!announcedFast) {
                announce(true);
            }
            return true;
        }
        return false;
    }

    /** Passes the original decision through unless the dynamic lights are off. */
    public static boolean shouldUpdate(boolean wanted) {
        if (!lightsOff) {
            return wanted;
        }
        if (!announcedOff) {
            announce(false);
        }
        return false;
    }

    private static synchronized void announce(boolean fast) {
        if (fast && !announcedFast) {
            announcedFast = true;
            LOGGER.info("Bons and Furious: {}: Hexerei's dynamic light scans answer at once while it has no light source",
                    FAST_KEY);
        } else if (!fast && !announcedOff) {
            announcedOff = true;
            LOGGER.info("Bons and Furious: {}: Hexerei's bundled dynamic lights are off", OFF_KEY);
        }
    }
}
