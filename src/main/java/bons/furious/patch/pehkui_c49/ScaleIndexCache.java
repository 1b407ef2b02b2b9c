package bons.furious.patch.pehkui_c49;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import virtuoel.pehkui.api.ScaleData;

/**
 * Per-entity array cache of Pehkui scale data, indexed by a slot handed out per
 * scale type, with optional verification against the original map.
 */
public final class ScaleIndexCache {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enabled unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.pehkuiScaleCacheAllTypes", "true"));

    /** When set, served slots are compared with the map and mismatches are counted and logged. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.pehkuiScaleCacheAllTypes.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * One counter shared by every scale type and every entity. Slots start at 0 and are never
     * reused.
     */
    private static final AtomicInteger NEXT = new AtomicInteger();

    private static volatile boolean announced;

    private ScaleIndexCache() {}

    /** Hands out the next slot index. */
    public static int nextIndex() {
        // Every call consumes a new slot, so call it once per scale type and keep the result.
        // Extra calls make every array grow to cover unused slots.
        return NEXT.getAndIncrement();
    }

    /**
     * Stores the scale data under {@code index}, growing or creating
     * {@code datas} as needed, and returns the (possibly reallocated) array.
     */
    public static ScaleData[] store(ScaleData[] datas, int index, ScaleData scale) {
        // The index must be non-negative. An index at or past the length triggers growth.
        if (datas == null || index >= datas.length) {
            // grow to cover every index handed out so far, not just this slot
            int len = Math.max(index + 1, NEXT.get());
            // Example: length 3, index 5, NEXT at 8 gives length 8, so later slots fit without
            // another copy. Padding slots are null, which callers must read as not cached.
            datas = datas == null ? new ScaleData[len] : Arrays.copyOf(datas, len);
        }
        datas[index] = scale;

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: pehkui_scale_cache_all_types applies (Pehkui answers every scale type from a per-entity array){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        // The array may be a new one, so the caller must keep the returned reference or the store
        // is lost.
        return datas;
    }

    /** Shadow witness: the map's actual result, compared to the served slot. */
    public static void shadow(ScaleData scale, Map<?, ?> parent, Object type) {
        SHADOW_CHECKS.incrementAndGet();
        // The map is the reference answer. The slot must hold the very same instance.
        Object canon = parent.get(type);
        if (canon != scale) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // only the first 20 mismatches are logged
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: pehkui_scale_cache_all_types shadow mismatch #{}: type {} slot {} map {}",
                        n, type, scale, canon);
            }
        }
    }
}
