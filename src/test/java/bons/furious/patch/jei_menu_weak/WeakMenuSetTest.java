/*
 * Tests RecipeTransferManagerWeakSetMixin, whose private wrappers bons$weakContains and
 * bons$weakAdd receive the original set, the menu and the wrapped operation. The tests call them
 * reflectively on an empty subclass. While WeakMenuSet is enabled, adds and lookups go to the weak
 * set and the original set stays empty. Switched off, they run the operation on the original set,
 * and entries there are still found after switching back on.
 */
package bons.furious.patch.jei_menu_weak;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.jei_menu_weak.RecipeTransferManagerWeakSetMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WeakMenuSetTest {
    static final class Manager extends RecipeTransferManagerWeakSetMixin {
    }

    final Manager manager = new Manager();
    final Set<Object> known = new HashSet<>();
    /**
     * args[1] is the menu, matching the order the wrapper is invoked with.
     */
    final Operation<Boolean> contains = args -> known.contains(args[1]);
    final Operation<Boolean> add = args -> known.add(args[1]);

    boolean call(String name, Object menu, Operation<Boolean> op) throws Exception {
        Method m = RecipeTransferManagerWeakSetMixin.class.getDeclaredMethod(name, Set.class, Object.class, Operation.class);
        m.setAccessible(true);
        return (boolean) m.invoke(manager, known, menu, op);
    }

    @Test
    void menusGoToTheWeakSetAndAreFoundThere() throws Exception {
        Object menu = new Object();
        assertFalse(call("bons$weakContains", menu, contains));
        assertTrue(call("bons$weakAdd", menu, add));
        assertTrue(call("bons$weakContains", menu, contains));
        // The add went to the weak set, so the set passed in gained nothing.
        assertTrue(known.isEmpty(), "the original set stops growing");
    }

    @Test
    void switchedOffTheOriginalSetServes() throws Exception {
        WeakMenuSet.enabled = false;
        try {
            assertTrue(call("bons$weakAdd", "menu", add));
            assertTrue(call("bons$weakContains", "menu", contains));
        } finally {
            WeakMenuSet.enabled = true;
        }
        // The weak set does not hold "menu", yet the lookup still finds it in the original set.
        assertTrue(call("bons$weakContains", "menu", contains), "entries of the original set are still found");
    }

    @Test
    void entriesWithTheirOwnEqualityAreHeldByEquality() {
        WeakMenuSet set = new WeakMenuSet();
        // A plain Object counts by identity, while the two equal strings count once, for a size of
        // 2.
        assertTrue(set.add(new Object()));
        assertTrue(set.add(new String("menu")));
        assertFalse(set.add("menu"));
        assertTrue(set.contains(new String("menu")));
        assertEquals(2, set.size());
    }
}
