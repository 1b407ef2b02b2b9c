/*
 * Tests StructureFunctions.iterator. It walks an array copy of a function set, and the copy is
 * reused until the set's size changes or bump is called, so changes made during a walk do not
 * disturb it. With enabled off it returns the set's own iterator.
 */
package bons.furious.patch.zeta_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import org.junit.jupiter.api.Test;

class StructureFunctionsTest {
    static List<Object> walk(Set<?> set) {
        List<Object> seen = new ArrayList<>();
        StructureFunctions.iterator(set).forEachRemaining(seen::add);
        return seen;
    }

    /** The handler's walk over its function set goes over an array copy. */
    @Test
    void walksACopyOfTheFunctions() {
        Set<Object> functions = new LinkedHashSet<>(List.of("a", "b"));
        // The copy is taken when the iterator is made, before "c" is added, so the walk ends after
        // two elements.
        Iterator<?> it = StructureFunctions.iterator(functions);
        functions.add("c");
        assertEquals("a", it.next());
        assertEquals("b", it.next());
        assertThrows(NoSuchElementException.class, it::next);
        // A new size rebuilds the copy.
        assertEquals(List.of("a", "b", "c"), walk(functions));
    }

    /** A same-size change is seen only after addReplacement's bump. */
    @Test
    void sameSizeChangeNeedsABump() {
        Set<Object> functions = new LinkedHashSet<>(List.of("a", "b"));
        walk(functions);
        functions.remove("b");
        functions.add("x");
        // The size is still 2, so the cached copy holding "b" is reused until bump.
        assertEquals(List.of("a", "b"), walk(functions));
        StructureFunctions.bump();
        assertEquals(List.of("a", "x"), walk(functions));
    }

    @Test
    void offWalksTheSetItself() {
        StructureFunctions.enabled = false;
        try {
            Set<Object> functions = new LinkedHashSet<>(List.of("a"));
            Iterator<?> it = StructureFunctions.iterator(functions);
            functions.add("b");
            // With the gate off, the LinkedHashSet's own iterator fails fast after the add.
            assertThrows(java.util.ConcurrentModificationException.class, it::next);
        } finally {
            StructureFunctions.enabled = true;
        }
    }
}
