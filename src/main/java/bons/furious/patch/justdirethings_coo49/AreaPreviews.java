package bons.furious.patch.justdirethings_coo49;

import com.direwolf20.justdirethings.common.blockentities.basebe.AreaAffectingBE;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Avoids the Area Preview's copies - <b>justdirethings_area_preview_no_copy</b> and
 * <b>justdirethings_area_preview_chunk_memo</b>.</p>
 *
 * <ul>
 *   <li>Each chunk's block-entity values are walked through an {@code ArrayList} copy; the copy is replaced
 *       with a live wrapper over the same values.</li>
 *   <li>A chunk with no shown area preview is walked for nothing; that answer is remembered for a second,
 *       during which the chunk is handed over as having no block entities.</li>
 * </ul>
 *
 * <p>The wrapper iterates and sizes straight off the source collection and reports itself empty when the
 * source is.</p>
 */
public final class AreaPreviews {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Read once at class load. Any value but "false", in any case, leaves the memo on, including
     * when the property is unset.
     */
    public static volatile boolean noCopy = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.justdirethingsAreaPreviewNoCopy", "true"));
    public static volatile boolean chunkMemo = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.justdirethingsAreaPreviewChunkMemo", "true"));

    /** Shadow verification - the copy is still made and served, and checked value by value against the live values. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.justdirethingsAreaPreviewNoCopy.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The memo's clock. */
    public static volatile LongSupplier clock = System::nanoTime;

    /** How long a chunk with no shown area preview is left alone before it is looked at again. */
    static final long MEMO_NANOS = 1_000_000_000L;

    /** Counts of copies avoided and of chunk walks left out. */
    public static long copiesAvoided;
    public static long walksLeftOut;

    private static volatile boolean announcedCopy;
    private static volatile boolean announcedMemo;

    private AreaPreviews() {}

    /** A collection of the same values, iterated and sized wherever they stand. */
    public static final class LiveValues extends ArrayList<Object> {
        private final Collection<?> source;

        LiveValues(final Collection<?> source) {
            // The list's own storage stays empty, and every read below goes through the source.
            super(0);
            this.source = source;
        }

        @Override
        public Iterator<Object> iterator() {
            // The walk uses the source's own iterator, so it sees the values as they stand rather
            // than a snapshot taken beforehand.
            return (Iterator<Object>) source.iterator();
        }

        @Override
        public int size() {
            return source.size();
        }

        @Override
        public boolean isEmpty() {
            return source.isEmpty();
        }
    }

    /**
     * Replaces the walk's copy of each chunk's values with a wrapper over them.
     *
     * @return the copy, or a live wrapper over the same values
     */
    public static ArrayList copyFree(final Collection values, final Operation<ArrayList> original) {
        // When the patch is off, or for null values, the original copy call runs unchanged.
        if (!noCopy || values == null) return original.call(values);

        if (SHADOW) {
            final ArrayList baseline = original.call(values);
            SHADOW_CHECKS.incrementAndGet();
            boolean match = true;
            final Iterator it = values.iterator();
            // Values are compared by identity. A baseline longer than the source fails here, and a
            // longer source is caught by the hasNext check below.
            for (final Object o : baseline) match &= it.hasNext() && (it.next() == o);
            if (!match || it.hasNext()) {
                final long n = SHADOW_MISMATCHES.incrementAndGet();
                // Only the first 20 mismatches are logged, but the counter keeps counting.
                if (n <= 20) LOGGER.warn("Bons and Furious: justdirethings_area_preview_no_copy shadow mismatch #{}: a chunk's block entity values differ from their copy", n);
            }
            return baseline;
        }

        if (!announcedCopy) {
            announcedCopy = true;
            LOGGER.info("Bons and Furious: justdirethings_area_preview_no_copy applies (the area preview walks each chunk's block entities without copying them)");
        }
        copiesAvoided++;
        return new LiveValues(values);
    }

    /**
     * Lets a chunk with no shown area preview be looked at again only a second later. A chunk that has one
     * is looked at every time.
     *
     * @return the chunk's block-entity map, or an empty map while the chunk is remembered as showing no preview
     */
    public static Map blockEntities(final Object chunk, final Operation<Map> original) {
        if (!chunkMemo || chunk == null) return original.call(chunk);

        final long now = clock.getAsLong();
        long[] s = MEMO.get(chunk);
        // The difference form stays correct across nanoTime wrap-around. The non-negative check
        // rejects a stamp newer than the clock, for example after the clock was swapped. For
        // example, a stamp at 5.0e9 and now at 5.4e9 is 0.4 s old, so the memo answers.
        if (s != null && now - s[0] < MEMO_NANOS && now - s[0] >= 0) {
            // s[1] == 0 means the last real walk found no shown preview. The caller gets an empty
            // map and walks nothing.
            if (s[1] == 0) {
                walksLeftOut++;
                return Collections.emptyMap();
            }
            // A chunk with a shown preview always gets its real map. Its stamp is not refreshed
            // here, so after a second it is scanned again.
            return original.call(chunk);
        }

        final Map be = original.call(chunk);
        boolean showed = false;
        if (be != null) {
            for (final Object v : be.values()) {
                // Only an AreaAffectingBE with renderArea set counts. A null map counts as no
                // preview.
                if (v instanceof AreaAffectingBE a && a.getAreaAffectingData().renderArea) {
                    showed = true;
                    break;
                }
            }
        }
        // An existing entry's array is reused, so an expired stamp is overwritten in place.
        if (s == null) MEMO.put(chunk, s = new long[2]);
        s[0] = now;
        s[1] = showed ? 1 : 0;
        if (!announcedMemo) {
            announcedMemo = true;
            LOGGER.info("Bons and Furious: justdirethings_area_preview_chunk_memo applies (chunks without a shown area preview are looked at again after a second)");
        }
        return be;
    }

    /**
     * Weak keys let an entry go once nothing else holds the chunk object.
     */
    private static final Map<Object, long[]> MEMO = new WeakHashMap<>();

    /** Wipes the memo, for tests walking the same chunk objects on different clocks. */
    public static void forgetForTests() {
        MEMO.clear();
    }
}
