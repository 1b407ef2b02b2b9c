package bons.furious.patch.structurify;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Faster answers for membership and value lookups on Structurify's
 * structure-set data maps.
 *
 * <p>Stage one remembers, per thread, the last key found present by
 * {@link #containsKey}, so the following {@link #get} for the same map and
 * key is answered without a second lookup. Stage two serves both calls from
 * a hash index built over the map.
 */
public final class SetDataLookup {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
        "bons_and_furious.structurifySetDataLookup", "true"));

    /** Switch for the index stage; when off, only the per-thread memo is used. */
    public static volatile boolean indexEnabled = !"false".equalsIgnoreCase(System.getProperty(
        "bons_and_furious.structurifySetDataIndex", "true"));

    /**
     * On only when the property equals "true", ignoring case; read once, at class load.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.structurifySetDataIndex.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Held per thread, so the memo needs no locking.
     */
    private static final class Last {
        Map<?, ?> map;
        Object key;
        Object value;
    }

    private static final ThreadLocal<Last> LAST = ThreadLocal.withInitial(Last::new);

    private static final Map<?, ?> EMPTY_MAP = Collections.emptyMap();

    /**
     * Stage two: the map's entries copied into a plain HashMap, built lazily
     * on lookup. A map qualifies only if it is a TreeMap without a custom
     * comparator or the shared empty map, and only if every key is a String.
     * Anything else falls through to the original map. The index is rebuilt
     * when the source map or its size changes.
     */
    private static volatile Index index;
    private static volatile Map<?, ?> notIndexable;
    private static volatile boolean announced;

    private static final class Index {
        final Map<?, ?> source;
        final int size;
        final HashMap<Object, Object> table;

        Index(Map<?, ?> source, int size, HashMap<Object, Object> table) {
            this.source = source;
            this.size = size;
            this.table = table;
        }
    }

    private SetDataLookup() {}

    public static boolean containsKey(Map<?, ?> map, Object key) {
        if (!enabled) return map.containsKey(key);
        // With the index on, a key mapped to null reads as absent.
        if (indexEnabled) return lookup(map, key) != null;
        // Remember a present key and its value so the following get() can
        // answer without looking it up again; a miss clears the memo.
        Object value = map.get(key);
        Last last = LAST.get();
        if (value == null) {
            last.map = null; last.key = null;
            return false;
        }
        last.map = map; last.key = key; last.value = value;
        return true;
    }

    public static Object get(Map<?, ?> map, Object key) {
        if (!enabled || !indexEnabled) {
            // Answer from the value remembered by containsKey, consuming it.
            Last last = LAST.get();
            // Map and key are matched by identity, so only the same key object passed to
            // containsKey is answered here.
            if (last.map == map && last.key == key) {
                Object value = last.value;
                last.map = null; last.key = null; last.value = null;
                return value;
            }
            return map.get(key);
        }
        return lookup(map, key);
    }

    static Object lookup(Map<?, ?> map, Object key) {
        Index cached = index;
        // Only source identity and size are compared when deciding to rebuild.
        if (cached == null || cached.source != map || cached.size != map.size()) {
            // Holds just one rejected map; a different rejected map replaces it.
            if (notIndexable == map) return map.get(key);
            cached = build(map);
            if (cached == null) return map.get(key);
        }
        Object hit = cached.table.get(key);
        if (SHADOW) shadow(map, key, hit);
        return hit;
    }

    private static Index build(Map<?, ?> map) {
        // Only the exact TreeMap class with natural ordering is accepted. For String keys,
        // compareTo returns zero exactly when equals is true, so the HashMap answers as the
        // TreeMap would.
        if (!(map.getClass() == TreeMap.class && ((TreeMap<?, ?>) map).comparator() == null)
            && map != EMPTY_MAP) {
            notIndexable = map;
            return null;
        }
        int size = map.size();
        // Sized so filling never rehashes: 100 entries give 100 / 0.75 = 133, plus 1 is 134, which
        // HashMap rounds up to 256. The floor is 16.
        HashMap<Object, Object> table = new HashMap<>(Math.max(16, (int) (size / 0.75F) + 1));
        try {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    notIndexable = map;
                    return null;
                }
                table.put(entry.getKey(), entry.getValue());
            }
        } catch (RuntimeException e) {
            // Not marked non-indexable: the failure may be transient, so a
            // later lookup tries again.
            return null;
        }
        // A map whose size changed during the walk must not be served from a partial index.
        if (table.size() != size || map.size() != size) return null;
        Index built = new Index(map, size, table);
        // One index at a time: building for another map replaces it, and it is published only once
        // fully filled.
        index = built;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: structurify_set_data_single_lookup:"
                + " structure-set settings answered from a hash index ({} sets)", size);
        }
        return built;
    }

    private static void shadow(Map<?, ?> map, Object key, Object indexAnswer) {
        // Every shadowed lookup is counted, but only the first 20 mismatches are logged.
        SHADOW_CHECKS.incrementAndGet();
        Object direct = map.get(key);
        // Identity suffices: both sides hand out the same stored reference, or null.
        if (direct != indexAnswer && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: structurify_set_data_single_lookup SHADOW:"
                + " set {} answered {} by the index, {} by the map", key, indexAnswer, direct);
        }
    }

}
