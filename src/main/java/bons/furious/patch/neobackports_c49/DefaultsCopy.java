package bons.furious.patch.neobackports_c49;

import com.google.common.collect.ImmutableMap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps NeoBackports' immutable copy of its component defaults and hands it out again
 * until {@link #bump()} moves the generation, instead of copying the map on every call.
 */
public final class DefaultsCopy {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Feature switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(
                    System.getProperty("bons_and_furious.neobackportsComponentDefaultsMemo", "true"));

    /** Compute the copy anyway when enabled, and compare - the verification mode. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.neobackportsComponentDefaultsMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Moved by {@link #bump()}; a kept copy is valid only for the generation it was made in. */
    private static final AtomicInteger GENERATION = new AtomicInteger();

    /** The kept copy; null until the first copy is made. */
    private static volatile Held held;

    private static volatile boolean announced;

    /** The kept copy together with the generation it was made in, published as one reference. */
    private record Held(int generation, ImmutableMap<?, ?> copy) {
    }

    private DefaultsCopy() {
    }

    /**
     * Invalidates the kept copy.
     */
    public static void bump() {
        // A copy kept under the old number no longer matches, so the next copyOf makes a fresh
        // one.
        GENERATION.incrementAndGet();
    }

    /**
     * Replaces the wrapped copy operation: returns the kept copy while the generation
     * is unchanged, otherwise makes a fresh copy.
     */
    public static ImmutableMap<?, ?> copyOf(Map<?, ?> source,
                                            Operation<ImmutableMap<?, ?>> original) {
        if (!enabled) return original.call(source);
        final int generation = GENERATION.get();
        final Held held = DefaultsCopy.held;
        if (held != null && held.generation == generation) {
            // In shadow mode the original copy runs on every call, so nothing is saved.
            if (SHADOW) shadow(held.copy, original.call(source), generation);
            return held.copy;
        }
        final ImmutableMap<?, ?> copy = original.call(source);
        // Keep the copy only if no bump landed while it was being made.
        if (GENERATION.get() == generation) {
            // One reference holds both copy and generation, so a reader never pairs a copy with
            // the wrong generation. Two threads racing here may both copy; the later write stays.
            DefaultsCopy.held = new Held(generation, copy);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: neobackports_component_defaults_memo applies (NeoBackports' component defaults are copied once per change){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return copy;
    }

    /**
     * Compares the kept copy with a fresh one, entry by entry and by identity, and logs
     * the first mismatches.
     */
    private static void shadow(ImmutableMap<?, ?> kept, ImmutableMap<?, ?> fresh, int generation) {
        // A copy from an older generation is stale, not wrong; it is not compared.
        if (GENERATION.get() != generation) return;
        SHADOW_CHECKS.incrementAndGet();
        // The iterators are walked in step, so equal entries in a different order count as a
        // mismatch.
        boolean equal = kept.size() == fresh.size();
        if (equal) {
            var a = kept.entrySet().iterator();
            var b = fresh.entrySet().iterator();
            while (equal && a.hasNext()) {
                var x = a.next();
                var y = b.next();
                // Identity comparison: equal but distinct keys or values count as a mismatch.
                equal = x.getKey() == y.getKey() && x.getValue() == y.getValue();
            }
        }
        if (!equal) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: neobackports_component_defaults_memo shadow mismatch #{}: kept copy of {} entries vs fresh copy of {}",
                        mismatches, kept.size(), fresh.size());
            }
        }
    }
}
