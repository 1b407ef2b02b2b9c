/*
 * Orders a template pool's weighted entries randomly, favouring heavier weights, without using
 * streams. Element, weight and the prioritized flag are read from each entry through the mixin
 * accessor. Each entry gets the key -(u^(1/weight)), less 2 when prioritized, and entry indices
 * are sorted by ascending key with a stable sort. The elements come back in that index order.
 * `sort` picks binary insertion for 32 or fewer entries and merge sort otherwise, and merge sort
 * itself falls back to insertion sort on short ranges.
 */
package bons.furious.patch.lithostitched_c49;

import bons.furious.mixin.lithostitched_c49.WeightedEntryAccessor;

import dev.worldgen.lithostitched.worldgen.poolelement.DelegatingPoolElement;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TemplateShuffle {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.lithostitchedTemplateShuffleArrays", "true"));
    private static volatile boolean announced;

    private TemplateShuffle() {
    }

    public static List<StructurePoolElement> shuffle(List<?> entries, RandomSource random) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: lithostitched_template_shuffle_arrays applies (Lithostitched's template pool shuffle uses arrays instead of streams)");
        }
        // An empty list gives empty arrays, skips the sort and returns an empty list.
        int count = entries.size();
        StructurePoolElement[] elements = new StructurePoolElement[count];
        int[] weights = new int[count];
        boolean[] prioritized = new boolean[count];
        for (int i = 0; i < count; i++) {
            WeightedEntryAccessor entry = (WeightedEntryAccessor) entries.get(i);
            StructurePoolElement element = entry.bons$lsElement();
            elements[i] = element;
            weights[i] = entry.bons$lsWeight();
            // Only a `DelegatingPoolElement` whose `prioritized()` is true counts; any other
            // element is unprioritized.
            prioritized[i] = element instanceof DelegatingPoolElement delegating && delegating.prioritized();
        }
        // With u in [0,1), the unprioritized keys lie in (-1,0] and the prioritized ones in
        // (-3,-2], so every prioritized entry sorts first. Example with u = 0.25: weight 1 gives
        // -0.25 and weight 4 gives -(0.25^0.25) ≈ -0.707, which sorts earlier. Weight 0 divides to
        // float infinity, pow gives 0, and the key is 0.0, last of its group.
        double[] keys = new double[count];
        for (int i = 0; i < count; i++) {
            // One random float per entry, in list order; prioritized entries are pushed ahead by -2.
            keys[i] = -Math.pow(random.m_188501_(), 1.0F / weights[i]) + (prioritized[i] ? -2 : 0);
        }
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            order[i] = i;
        }
        // Sort the indices by key, keeping the list order on equal keys.
        if (count > 1) {
            sort(order, keys, count);
        }
        StructurePoolElement[] shuffled = new StructurePoolElement[count];
        for (int sorted = 0; sorted < count; sorted++) {
            shuffled[sorted] = elements[order[sorted]];
        }
        // `Stream.toList` returns an unmodifiable list.
        return Stream.of(shuffled).toList();
    }

    /**
     * Sorts the first `count` indices of `order` in place by `keys[index]`, ascending by
     * `Double.compare`.
     */
    static void sort(int[] order, double[] keys, int count) {
        if (count <= 32) {
            // Stable binary insertion sort for small arrays.
            for (int j = 1; j < count; j++) {
                int index = order[j];
                double key = keys[index];
                int lo = 0;
                int hi = j;
                // On equal keys the search moves right (lo = mid + 1), so the new index lands
                // after existing equals; this is what keeps the sort stable.
                while (lo < hi) {
                    int mid = (lo + hi) >>> 1;
                    if (Double.compare(key, keys[order[mid]]) < 0) {
                        hi = mid;
                    } else {
                        lo = mid + 1;
                    }
                }
                // Shifts the sorted block from lo to j one slot right to open the insertion point.
                System.arraycopy(order, lo, order, lo + 1, j - lo);
                order[lo] = index;
            }
            return;
        }
        // One buffer of length `count` serves the whole recursion; each call touches only its own
        // range.
        mergeSort(order, new int[count], keys, 0, count);
    }

    // Stable top-down merge sort of order[lo, hi) by keys; on equal keys the left run goes first.
    private static void mergeSort(int[] order, int[] buffer, double[] keys, int lo, int hi) {
        if (hi - lo <= 32) {
            // Insertion sort for short ranges; equal keys never reorder.
            for (int j = lo + 1; j < hi; j++) {
                int index = order[j];
                double key = keys[index];
                int k = j - 1;
                while (k >= lo && Double.compare(key, keys[order[k]]) < 0) {
                    order[k + 1] = order[k];
                    k--;
                }
                order[k + 1] = index;
            }
            return;
        }
        int mid = (lo + hi) >>> 1;
        mergeSort(order, buffer, keys, lo, mid);
        mergeSort(order, buffer, keys, mid, hi);
        // Runs already in order: nothing to merge.
        if (Double.compare(keys[order[mid - 1]], keys[order[mid]]) <= 0) {
            return;
        }
        // The range is copied out so the merge can write straight back into `order`.
        System.arraycopy(order, lo, buffer, lo, hi - lo);
        int a = lo;
        int b = mid;
        int k = lo;
        while (a < mid && b < hi) {
            // The right run wins only on a strictly smaller key, so ties take the left element
            // first.
            order[k++] = Double.compare(keys[buffer[b]], keys[buffer[a]]) < 0 ? buffer[b++] : buffer[a++];
        }
        while (a < mid) {
            order[k++] = buffer[a++];
        }
        while (b < hi) {
            order[k++] = buffer[b++];
        }
    }
}
