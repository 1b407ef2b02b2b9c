package bons.furious.patch.kubejs_c49;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.resources.IoSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Gives KubeJS's generated data pack a sorted path index so folders are listed by binary search - <b>kubejs_generated_pack_index</b>.</p>
 *
 * <p>Each namespace keeps its paths sorted beside the entries' positions in the map's iteration order, so a
 * folder's entries are found by binary search and handed out in the same order a walk of the map would give.</p>
 */
public final class GeneratedPackIndex {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.kubejsGeneratedPackIndex", "true"));
    /** Shadow verification - listings from the index are compared with a walk of the map. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.kubejsGeneratedPackIndex.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean announced;

    private GeneratedPackIndex() {}

    /** Namespace -> sorted paths and their positions, beside the built map's keys and suppliers. */
    public static final class Index {
        final Map<?, ?> map;
        final Object[] keys;
        final Object[] values;
        final Map<String, Namespace> namespaces;

        Index(final Map<?, ?> map, final Object[] keys, final Object[] values, final Map<String, Namespace> namespaces) {
            this.map = map;
            this.keys = keys;
            this.values = values;
            this.namespaces = namespaces;
        }

        /** Whether this index was built over the given map. */
        public boolean of(final Map<?, ?> m) {
            // Compares by identity only. A different map with equal contents does not match.
            return map == m;
        }
    }

    static final class Namespace {
        final String[] paths;
        final int[] positions;

        Namespace(final String[] paths, final int[] positions) {
            this.paths = paths;
            this.positions = positions;
        }
    }

    /**
     * Builds the index over the entries' positions in the map's iteration order.
     *
     * @param map the map to index
     * @return what {@link #visit} answers from the kept positions instead of walking the map
     */
    public static Index build(final Map<ResourceLocation, ?> map) {
        // Positions index keys and values in the map's iteration order. The index refers to the
        // map as it stood during this walk.
        final int n = map.size();
        final Object[] keys = new Object[n];
        final Object[] values = new Object[n];
        final Map<String, List<Object[]>> byNamespace = new HashMap<>();
        int i = 0;
        for (final Map.Entry<ResourceLocation, ?> e : map.entrySet()) {
            keys[i] = e.getKey();
            values[i] = e.getValue();
            byNamespace.computeIfAbsent(e.getKey().m_135827_(), ns -> new ArrayList<>())
                .add(new Object[]{e.getKey().m_135815_(), Integer.valueOf(i)});
            i++;
        }
        final Map<String, Namespace> namespaces = new HashMap<>();
        for (final Map.Entry<String, List<Object[]>> e : byNamespace.entrySet()) {
            final List<Object[]> list = e.getValue();
            // Sorted by String.compareTo, the same order Arrays.binarySearch relies on in visit.
            list.sort((a, b) -> ((String) a[0]).compareTo((String) b[0]));
            final String[] paths = new String[list.size()];
            final int[] positions = new int[list.size()];
            for (int j = 0; j < paths.length; j++) {
                paths[j] = (String) list.get(j)[0];
                positions[j] = ((Integer) list.get(j)[1]).intValue();
            }
            namespaces.put(e.getKey(), new Namespace(paths, positions));
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: kubejs_generated_pack_index applies (KubeJS's generated pack lists folders from a sorted index){}", SHADOW ? " - shadow verification on" : "");
        }
        return new Index(map, keys, values, namespaces);
    }

    /**
     * Visits every entry of one folder, in the map's iteration order.
     *
     * @param index  the index
     * @param ns     the namespace
     * @param prefix the folder's path prefix
     * @param output the resources' receiver
     */
    public static void visit(final Index index, final String ns, final String prefix, final PackResources.ResourceOutput output) {
        final Namespace namespace = index.namespaces.get(ns);
        if (namespace == null) return;
        final String[] paths = namespace.paths;
        // In sorted order, every path that starts with prefix lies in one run beginning at the
        // prefix's own slot or its insertion point. For example, with [a/x, b/y, b/z, c] and
        // prefix "b/", the search returns -2, so i = 1 and the scan stops at 3.
        int i = Arrays.binarySearch(paths, prefix);
        if (i < 0) i = -i - 1;
        int i2 = i;
        while (i2 < paths.length && paths[i2].startsWith(prefix)) i2++;
        // No path in this namespace starts with prefix.
        if (i2 == i) return;
        // A copy, so that sorting it leaves namespace.positions aligned with paths.
        final int[] positions = Arrays.copyOfRange(namespace.positions, i, i2);
        // Sorting the positions restores map iteration order: [7, 2, 5] becomes [2, 5, 7].
        if (positions.length > 1) Arrays.sort(positions);
        for (final int p : positions) {
            output.accept((ResourceLocation) index.keys[p], (IoSupplier) index.values[p]);
        }
    }

    /**
     * Compares one listing from the index against a walk of the map over the same folder. The walk runs
     * before the visit.
     *
     * @param map    the map
     * @param index  the index
     * @param ns     the namespace
     * @param prefix the folder's path prefix
     */
    public static void shadow(final Map<ResourceLocation, ?> map, final Index index, final String ns, final String prefix) {
        SHADOW_CHECKS.incrementAndGet();
        final java.util.List<Object> expected = new ArrayList<>();
        final java.util.List<Object> actual = new ArrayList<>();
        // The expected listing comes from a full walk in iteration order, stored as flattened
        // key/value pairs.
        for (final Map.Entry<ResourceLocation, ?> e : map.entrySet()) {
            if (e.getKey().m_135827_().equals(ns) && e.getKey().m_135815_().startsWith(prefix)) {
                expected.add(e.getKey());
                expected.add(e.getValue());
            }
        }
        visit(index, ns, prefix, (k, v) -> {
            actual.add(k);
            actual.add(v);
        });
        boolean same = expected.size() == actual.size();
        // Pairs are compared by identity, so the same entries in another order count as a
        // mismatch.
        for (int i = 0; same && i < expected.size(); i++) same = expected.get(i) == actual.get(i);
        if (!same) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            if (n <= 20) LOGGER.warn("Bons and Furious: kubejs_generated_pack_index shadow mismatch #{} for {}:{}: {} vs {} visits", n, ns, prefix, expected.size() / 2, actual.size() / 2);
        }
    }
}
