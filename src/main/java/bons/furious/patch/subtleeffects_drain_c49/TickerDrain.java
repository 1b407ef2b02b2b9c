package bons.furious.patch.subtleeffects_drain_c49;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>subtleeffects_ticker_removal_drain</code> -- removes every queued ticker from the ticker
 * list in a single {@code removeIf} pass instead of one removal per ticker. Only exact
 * {@code ArrayList}s and tickers that keep {@code Object}'s {@code equals} qualify; everything else
 * stays on the stock path. Toggle: {@code bons_and_furious.subtleeffectsTickerRemovalDrain=false}.
 */
public final class TickerDrain {
    private TickerDrain() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.subtleeffectsTickerRemovalDrain", "true"));

    /** When set, each pass is compared against a copy drained the stock way. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.subtleeffectsTickerRemovalDrain.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Smallest removal queue the single pass handles. */
    public static final int MIN_BATCH = 32;

    /** Passes served by the drain. */
    public static long passes;

    public static final Consumer<Object> DONE = ticker -> {};

    /** Removes a ticker exactly when its queued flag is set. */
    private static final Predicate<Object> TAKE = o -> o instanceof SeTickerFlag t && t.bons$seDrainC49Take();

    private static volatile boolean announced;

    /** For each distinct ticker class: is {@code equals} inherited from {@code Object}? */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return Declared.inherits(type, Object.class, "equals", MethodType.methodType(boolean.class, Object.class));
        }
    };

    /**
     * Removes every ticker of {@code queue} from {@code tickers} in one pass. Returns whether the
     * drain served the removal; {@code false} leaves it to the stock loop.
     */
    public static boolean drain(List<?> tickers, List<?> queue) {
        // Fewer than 32 queued tickers go to the stock loop.
        if (queue.size() < MIN_BATCH) {
            return false;
        }
        // Exact ArrayList on both sides, and two distinct lists.
        if (tickers.getClass() != ArrayList.class || queue.getClass() != ArrayList.class || tickers == queue) {
            return false;
        }
        // This snapshot is used so that the flags are set and cleared on the same set of tickers.
        Object[] queued = queue.toArray();
        Class prev = null;
        for (Object ticker : queued) {
            // A single entry without the flag sends the whole batch to the stock loop.
            if (!(ticker instanceof SeTickerFlag)) {
                return false;
            }
            Class type = ticker.getClass();
            if (type == prev) {
                continue; // one ClassValue read per run of same-class tickers
            }
            prev = type;
            if (!PLAIN.get(type)) {
                return false; // a custom equals could change what remove(Object) drops
            }
        }
        // Taken before any flag is set, from the unchanged list.
        List stockResult = SHADOW ? stockCopy(tickers, queued) : null;
        for (Object ticker : queued) {
            ((SeTickerFlag) ticker).bons$seDrainC49Queue();
        }
        try {
            // Drops every element whose flag is set, in one pass.
            tickers.removeIf(TAKE);
        } finally {
            // Clear every flag, even if removeIf throws.
            for (Object ticker : queued) {
                ((SeTickerFlag) ticker).bons$seDrainC49Clear();
            }
        }
        passes++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: subtleeffects_ticker_removal_drain applies (Subtle Effects removes finished tickers in one pass){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        if (stockResult != null) {
            shadow(stockResult, (List) tickers);
        }
        return true;
    }

    /**
     * Mirrors the stock loop: one remove(Object) per queued ticker, applied to a copy so the live
     * list is untouched.
     */
    private static List<Object> stockCopy(List<?> tickers, Object[] queued) {
        List copy = new ArrayList(tickers);
        for (Object ticker : queued) {
            copy.remove(ticker);
        }
        return copy;
    }

    /** Same survivors in the same order as the stock drain. */
    private static void shadow(List<Object> stock, List<Object> kept) {
        SHADOW_CHECKS.incrementAndGet();
        boolean equal = stock.size() == kept.size();
        for (int i = 0; equal && i < stock.size(); i++) {
            // Compares position by position by identity, so both the order and the instances must
            // agree.
            equal = stock.get(i) == kept.get(i);
        }
        if (equal) {
            return;
        }
        long mismatches = SHADOW_MISMATCHES.incrementAndGet();
        if (mismatches <= 20) {
            LOGGER.warn("Bons and Furious: subtleeffects_ticker_removal_drain shadow mismatch #{}: stock keeps {} tickers, the pass {}", mismatches, stock.size(), kept.size());
        }
    }
}
