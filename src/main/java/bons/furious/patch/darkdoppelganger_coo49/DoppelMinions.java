package bons.furious.patch.darkdoppelganger_coo49;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The switch behind {@code darkdoppelganger_single_minion_add}: when enabled,
 * the flagged second add of a summoned minion is skipped so each minion joins
 * the level once.
 *
 * <h2>Configuration</h2>
 *
 * {@code -Dbons_and_furious.darkdoppelgangerSingleMinionAdd=false} disables it.
 */
public final class DoppelMinions {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read from {@code -Dbons_and_furious.darkdoppelgangerSingleMinionAdd};
     * anything but {@code false} (case-insensitive) enables it.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.darkdoppelgangerSingleMinionAdd", "true"));
    /** Diagnostic: the second minion adds that have been skipped. */
    public static final AtomicLong SKIPPED = new AtomicLong();

    private static volatile boolean announced;

    private DoppelMinions() {}

    /**
     * Whether the second minion add should be skipped. Counts each skip and
     * logs once the first time it applies.
     */
    public static boolean skipSecondAdd() {
        // When disabled, nothing is counted and the caller goes ahead with the second add.
        if (!enabled)
            return false;
        // Counted before the log check, so the first skip is tallied too and the counter matches
        // the number of true returns.
        SKIPPED.incrementAndGet();
        if (!announced) {
            // Set before logging, so later calls that see the flag skip the message.
            announced = true;
            LOGGER.info("Bons and Furious: darkdoppelganger_single_minion_add applies " +
                    "(each summoned minion joins the level once; off by default)");
        }
        return true;
    }
}
