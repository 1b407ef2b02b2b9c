/*
 * Tests SetDataLookup.containsKey and get, which answer from an index or by asking the map itself.
 * The first test covers a naturally ordered String TreeMap that the index serves. The second
 * covers maps it does not mirror: a reversed comparator, Integer keys and a HashMap. The third
 * turns the static indexEnabled flag off and counts how many lookups reach the map.
 */
package bons.furious.patch.structurify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class SetDataLookupTest {
    /** A map that counts its lookups. */
    static final class Counted<K, V> extends HashMap<K, V> {
        /**
         * Incremented on every get, including each one that SetDataLookup makes on this map.
         */
        int gets;

        @Override
        public V get(Object key) {
            gets++;
            return super.get(key);
        }
    }

    @Test
    void setDataIsAnsweredFromTheIndex() {
        TreeMap<String, Object> sets = new TreeMap<>(Map.of("villages", "v", "mineshafts", "m"));
        assertTrue(SetDataLookup.containsKey(sets, "villages"));
        assertEquals("v", SetDataLookup.get(sets, "villages"));
        assertFalse(SetDataLookup.containsKey(sets, "ruins"));
        // A new entry changes the size, so the index is built again.
        sets.put("ruins", "r");
        assertEquals("r", SetDataLookup.get(sets, "ruins"));
    }

    @Test
    void mapsTheIndexCannotMirrorAreAskedThemselves() {
        // A reversed comparator and Integer keys fall back to asking the map, and the answers
        // still match plain lookups.
        TreeMap<String, Object> reversed = new TreeMap<>(Comparator.reverseOrder());
        reversed.put("a", "x");
        TreeMap<Object, Object> numbers = new TreeMap<>(Map.of(1, "one"));
        assertEquals("x", SetDataLookup.get(reversed, "a"));
        assertEquals("one", SetDataLookup.get(numbers, 1));
        assertTrue(SetDataLookup.containsKey(new HashMap<>(Map.of("a", 1)), "a"));
    }

    @Test
    void withoutTheIndexAPresentKeysValueIsAskedOnce() {
        // indexEnabled is static, so the finally block restores it for later tests.
        SetDataLookup.indexEnabled = false;
        try {
            Counted<String, Object> sets = new Counted<>();
            sets.put("villages", "v");
            assertTrue(SetDataLookup.containsKey(sets, "villages"));
            assertSame("v", SetDataLookup.get(sets, "villages"));
            assertEquals(1, sets.gets);
            // The memo is used up: the next get asks the map.
            SetDataLookup.get(sets, "villages");
            assertFalse(SetDataLookup.containsKey(sets, "ruins"));
            assertNull(SetDataLookup.get(sets, "ruins"));
            // Four gets in all. The containsKey-then-get pair on villages costs one, the repeated
            // get costs one, and the containsKey and the get on ruins cost one each, because an
            // absent key leaves no memo behind.
            assertEquals(4, sets.gets);
        } finally {
            SetDataLookup.indexEnabled = true;
        }
    }
}
