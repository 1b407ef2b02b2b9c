package bons.furious.patch.xaeroworldmap_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;

import xaero.map.misc.ConsistentBitArray;

/**
 * Lets World Map tile textures share one empty height table until they need a height table of
 * their own.
 */
public final class LazyHeights {

    /** When false, {@link #create} calls the original. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.xaeroworldmapLazyTileHeights", "true"));

    /** Shadow mode: the shared table is checked for non-zero values at every hand-over. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.xaeroworldmapLazyTileHeights.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHARED_HANDED = new AtomicLong();
    public static final AtomicLong PRIVATISED = new AtomicLong();

    /** The one shared, empty height table. */
    public static final ConsistentBitArray SHARED =
        new ConsistentBitArray(13, 4096);

    private static volatile boolean announced;

    private LazyHeights() {}

    /** The {@code new ConsistentBitArray(bits, capacity)} site, as an operation wrapper. */
    public static ConsistentBitArray create(
        final int bits,
        final int capacity,
        final Operation<ConsistentBitArray> original
    ) {
        // Only the 13-bit, 4096-entry shape matches SHARED; any other shape gets its own array
        // from the original constructor.
        if (!enabled || bits != 13
            || capacity != 4096) return original.call(bits, capacity);
        if (!announced) announce();
        // Every caller gets this same instance, so its contents are seen by all tiles holding it
        // until fresh gives a tile its own.
        SHARED_HANDED.incrementAndGet();
        return SHARED;
    }

    /** A tile needs a height table of its own. */
    public static ConsistentBitArray fresh() {
        PRIVATISED.incrementAndGet();
        if (SHADOW) check();
        return new ConsistentBitArray(13, 4096);
    }

    /** A private table built from the given data. */
    public static ConsistentBitArray fresh(final long[] data) {
        PRIVATISED.incrementAndGet();
        if (SHADOW) check();
        // 1024 words: four 13-bit values per 64-bit word.
        if (data != null && data.length == 1024) {
            return new ConsistentBitArray(13, 4096, data);
        }
        // Any other length, null included, is left to ConsistentBitArray.setData to handle.
        final ConsistentBitArray array = new ConsistentBitArray(13, 4096);
        array.setData(data);
        return array;
    }

    private static void check() {
        SHADOW_CHECKS.incrementAndGet();
        // The scan stops at the first non-zero word, so each check counts at most one mismatch.
        final long[] data = SHARED.getData();
        for (final long word : data) {
            if (word != 0L) {
                // Only the first 20 mismatches are logged; the counter keeps counting past that.
                if (SHADOW_MISMATCHES.incrementAndGet() <= 20L) LogManager.getLogger("Bons and Furious")
                    .warn("Bons and Furious: xaeroworldmap_lazy_tile_heights shadow mismatch: the shared "
                        + "zero height table holds a non-zero value");
                return;
            }
        }
    }

    private static synchronized void announce() {
        // Callers test the volatile flag without the lock, so it is checked again here to print
        // the line once.
        if (announced) return;
        announced = true;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: xaeroworldmap_lazy_tile_heights"
            + " applies (World Map tile textures share one empty height table until they get a height)"
            + (SHADOW ? " [shadow mode: the shared table is checked at every hand-over]" : ""));
    }
}
