package bons.furious.patch.punchy;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class EmfTraceSkip {

    /**
     * Only the value "false", in any case, turns this off; an unset or any other value leaves it
     * on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.punchyEmfTraceSkip", "true"));

    /**
     * Read once when the class loads, so shadow mode cannot be switched later.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.punchyEmfTraceSkip.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static boolean announced;

    private EmfTraceSkip() {}

    /**
     * True skips Punchy's entity-model debug trace. In shadow mode it returns
     * false to keep the trace live, and counts the point instead.
     */
    public static boolean skip() {
        if (!enabled) return false;
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            return false;
        }
        // Logs once, on the first real skip.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: punchy_emf_trace_skip: Punchy's entity-model debug trace is skipped (nothing reads it)");
        }
        return true;
    }

    /** Counts and reports a debug-trace write in shadow mode. */
    public static void recorded() {
        if (!SHADOW) return;
        long n = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first 20 mismatches are logged; the counter keeps counting.
        if (n <= 20)
            LOGGER.warn("Bons and Furious: punchy_emf_trace_skip SHADOW MISMATCH {}: Punchy recorded into its debug trace", n);
    }
}
