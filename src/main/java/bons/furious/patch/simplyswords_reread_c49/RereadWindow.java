package bons.furious.patch.simplyswords_reread_c49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RereadWindow {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsConfigRereadInterval", "true"));

    private static final String KEY = "simplyswords_config_reread_interval";

    /**
     * Defaults to 1000 ms, with bounds 0 and 60000 passed along. A window of 0 disables skipping
     * in fetch.
     */
    static final int WINDOW_MS = PureConfig.intValue(KEY, 1000, 0, 60000);

    /**
     * Widened before multiplying: 60000 × 1,000,000 = 6×10^10, which overflows an int.
     */
    private static final long WINDOW_NS = (long) WINDOW_MS * 1_000_000L;

    private static final Object LOCK = new Object();

    /**
     * Stores the folder each key was last read from, so reading the same key from another folder
     * is never skipped.
     */
    private static final Map<String, String> LAST_PARENT = new HashMap<>();

    private static final Map<String, Long> LAST_DONE = new HashMap<>();

    public static long skipped;

    /**
     * Whether the first skip has been logged.
     */
    private static boolean announced;

    private RereadWindow() {}

    /**
     * Runs one config file read, unless the same file of the same folder has been read within the last window.
     */
    public static void fetch(String key, String parent, Operation<Void> original) {
        if (!enabled || WINDOW_NS <= 0) {
            original.call(key, parent);
            return;
        }

        // Reads run one at a time under this lock. A second caller for the same file waits, then
        // finds the fresh mark and skips.
        synchronized (LOCK) {
            final long now = System.nanoTime();
            final Long last = LAST_DONE.get(key);

            // Subtracting nanoTime values keeps the comparison valid across counter wrap-around.
            if (last != null && parent != null && parent.equals(LAST_PARENT.get(key)) && now - last <= WINDOW_NS) {
                skipped++;

                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: {} applies (Simply Swords config files are read again at most every {} ms)", KEY, WINDOW_MS);
                }

                return;
            }

            // Drops the old mark first, so a read that does not finish is not taken as done.
            LAST_PARENT.remove(key);
            LAST_DONE.remove(key);

            original.call(key, parent);
            LAST_PARENT.put(key, parent);
            // Stamped after the read returns, so the window counts from the end of the last read.
            LAST_DONE.put(key, System.nanoTime());
        }
    }

    /**
     * Forgets every recorded read and the skip count.
     */
    public static void reset() {
        synchronized (LOCK) {
            LAST_PARENT.clear();
            LAST_DONE.clear();
            skipped = 0;
        }
    }
}
