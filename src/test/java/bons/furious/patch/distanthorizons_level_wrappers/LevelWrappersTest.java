/*
 * Tests two stores for Distant Horizons level wrapper data: WeakFolders keeps save folders per
 * wrapper identity in a slot on the owning structure, and KeyedLevelPins pins a wrapper on its
 * level through a Ref stored in the cache. Structure and Level are minimal owners whose accessor
 * pairs read and write one field, and STOCK repeats the stock computeIfAbsent call on a
 * ConcurrentHashMap.
 */
package bons.furious.patch.distanthorizons_level_wrappers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class LevelWrappersTest {
    static final class Structure implements WeakFolders.Owner {
        Object folders;

        public Object bons$folders() {
            return folders;
        }

        public void bons$setFolders(Object folders) {
            this.folders = folders;
        }
    }

    static final class Level implements KeyedLevelPins.Holder {
        Object[] pins;

        public Object[] bons$dhKeyedPins() {
            return pins;
        }

        public void bons$setDhKeyedPins(Object[] pins) {
            this.pins = pins;
        }
    }

    /**
     * args are map, key and mapping function, in that order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static final Operation<Object> STOCK = args -> ((ConcurrentHashMap) args[0]).computeIfAbsent(args[1], (Function) args[2]);

    @Test
    void saveFoldersAreKeptPerWrapperIdentityOutsideTheStockMap() {
        Structure structure = new Structure();
        ConcurrentHashMap<Object, Object> stock = new ConcurrentHashMap<>();
        AtomicInteger made = new AtomicInteger();
        Function<Object, Object> folder = w -> "folder" + made.incrementAndGet();
        // A plain Object has identity equality, so its folder is kept on the structure and the
        // second call reuses folder1 without touching stock.
        Object wrapper = new Object();
        assertEquals("folder1", WeakFolders.computeIfAbsent(structure, stock, wrapper, folder, STOCK));
        assertEquals("folder1", WeakFolders.computeIfAbsent(structure, stock, wrapper, folder, STOCK));
        assertTrue(stock.isEmpty());
        assertEquals(List.of("folder1"), List.copyOf(WeakFolders.values(structure, stock, args -> stock.values())));
        // a key with its own equality goes to the stock map, and the values merge both
        assertEquals("folder2", WeakFolders.computeIfAbsent(structure, stock, "named", folder, STOCK));
        assertEquals(Map.of("named", "folder2"), stock);
        assertEquals(2, WeakFolders.values(structure, stock, args -> stock.values()).size());
    }

    @Test
    void anOwnerFirstSeenWithTheSwitchOffKeepsTheStockMap() {
        // With the switch off on first sight, the owner's slot becomes WeakFolders.STOCK and the
        // folder lands in the stock map.
        Structure structure = new Structure();
        ConcurrentHashMap<Object, Object> stock = new ConcurrentHashMap<>();
        WeakFolders.enabled = false;
        try {
            WeakFolders.computeIfAbsent(structure, stock, new Object(), w -> "folder", STOCK);
        } finally {
            WeakFolders.enabled = true;
        }
        assertSame(WeakFolders.STOCK, structure.folders);
        assertEquals(1, stock.size());
    }

    @Test
    void aClearedKeyEqualsOnlyItself() {
        // Keys compare by referent; once cleared, a key equals only itself, so a new key for the
        // same wrapper no longer matches it.
        Object wrapper = new Object();
        WeakFolders.Key key = new WeakFolders.Key(wrapper);
        assertEquals(new WeakFolders.Key(wrapper), key);
        key.clear();
        assertFalse(key.equals(new WeakFolders.Key(wrapper)));
        assertEquals(key, key);
    }

    @Test
    void aPinnedWrapperIsReadBackThroughItsRef() {
        Map<Object, Object> cache = Map.of();
        Level level = new Level();
        Object wrapper = new Object();
        // For a holder level, valueFor returns a Ref and get unwraps it back to the wrapper;
        // pinned finds the wrapper for this cache but null for another map.
        Object stored = KeyedLevelPins.valueFor(cache, level, wrapper);
        assertInstanceOf(KeyedLevelPins.Ref.class, stored);
        assertSame(wrapper, KeyedLevelPins.get(cache, level, stored));
        assertSame(wrapper, KeyedLevelPins.pinned(level, cache));
        assertNull(KeyedLevelPins.pinned(level, Map.of(1, 1)));
        // not a holder: the wrapper itself is stored and read back untouched
        assertSame(wrapper, KeyedLevelPins.valueFor(cache, new Object(), wrapper));
        assertSame(wrapper, KeyedLevelPins.get(cache, level, wrapper));
    }
}
