package bons.furious.patch.xaeroworldmap_gpu_c49;

import bons.pure.config.PureConfig;

import org.apache.logging.log4j.LogManager;

/**
 * Limits how often World Map asks the driver for free video memory to once per configured
 * interval.
 */
public final class VramPoll {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapVramPollInterval", "true"));

    /** Diagnostic: how many video memory queries the interval skipped. */
    public static long skipped;

    private static volatile boolean announced;

    private VramPoll() {}

    /** Initialised on first read so the "applies" line names the value actually in force. */
    private static final class Value {

        /**
         * Configured in milliseconds, clamped to 1..60000; the default 500 gives 500,000,000 ns.
         */
        final static long NS = 1000000L
            * PureConfig.intValue("xaeroworldmap_vram_poll_interval", 500, 1, 60000);
    }

    /**
     * true = the query is skipped (a valid previous value younger than the interval) | false = a
     * fresh query.
     */
    public static boolean skip(final long previous, final boolean valid, final long nanos) {
        // With 500 ms, a valid value read 300 ms ago is reused and this query is skipped; an
        // invalid value always gets a fresh query.
        if (valid && nanos - previous < Value.NS) {
            ++skipped;
            if (!announced) announce();
        }
        return valid && nanos - previous < Value.NS;
    }

    private static synchronized void announce() {
        // Callers test the volatile flag without the lock, so it is checked again here to print
        // the line once.
        if (announced) return;
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_vram_poll_interval"
            + " applies (World Map asks the driver for free video memory at most every "
            + Value.NS / 1000000L + " ms)");
    }
}
