package bons.furious.patch.etf_property_exceptions;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * ETF's property rule parsing throws an exception for every absent property. While
 * this switch is on, those exceptions skip filling their stack trace.
 */
public final class EtfPropertyExceptions {
    private static final Logger LOGGER = LogUtils.getLogger();

    static final String KEY = "etf_stackless_property_exception";

    // On unless the property says "false".
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.etfStacklessPropertyException", "true"));

    private static volatile boolean announced;

    // Keep filling the trace and report whenever something reads one that would
    // have been left empty.
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.etfStacklessPropertyException.shadow");

    /** Skip-eligible fills seen by the shadow, and the traces read that would have been empty. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Fills the shadow saw that the switch would have skipped. */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();
    private static volatile boolean warned;

    private EtfPropertyExceptions() {}

    /**
     * Whether the stack trace is filled. False while the switch is on (announcing the
     * first time), except under the shadow, which keeps the trace and counts the fill.
     */
    public static boolean fillStack() {
        // Off: always fill, as the stock code does.
        if (!enabled) return true;

        // announce is synchronized and checks again, so the info line is logged once; this
        // unsynchronized check keeps the common path lock-free.
        if (!announced) announce();

        // Every fill the switch would skip is counted in both counters here, and the trace is kept
        // so that later reads can be caught.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            SHADOW_SKIPPABLE.incrementAndGet();
            return true;
        }
        return false;
    }

    /**
     * Something read the stack trace of a property exception. Under the shadow this is
     * counted and logged; otherwise it is warned about once.
     */
    public static void stackRead(final Throwable origin) {
        // The shadow branch counts reads even with the switch off.
        if (SHADOW) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 are logged; the count goes on.
            if (n <= 20)
                LOGGER.warn("Bons and Furious: " + KEY
                    + " shadow mismatch #{}: something read the stack trace of {} (it would"
                    + " be empty with the switch on)",
                    n, origin.toString());
        } else if (enabled && !warned) {
            // Set before logging, so later reads stay silent.
            warned = true;
            LOGGER.warn("Bons and Furious: " + KEY
                + ": something read the stack trace of an ETF RandomPropertyException ({}),"
                + " which this switch leaves empty; set " + KEY + "=false in"
                + " bons_and_furious.properties and please report it", origin.toString());
        }
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (ETF property rule parsing no longer fills a"
            + " stack trace for every absent property){}",
            KEY, SHADOW ? " - shadow verification on" : "");
    }
}
