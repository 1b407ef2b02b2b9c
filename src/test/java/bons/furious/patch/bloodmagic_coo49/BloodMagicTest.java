/*
 * Checks three Blood Magic patches. BmRecipes caches the arc recipe list. BmProbe compares
 * RecipeManager's bytecode with the class as shipped. BmVisited gives the routing search a path
 * list that switches to hashed lookups. The cache depends on the probe's outcome, so the cache
 * test sets the probe and restores its note afterwards. table writes the recipe map into
 * RecipeManager's f_44007_ field by reflection, letting each case supply a fresh, immutable or
 * mutable table.
 */
package bons.furious.patch.bloodmagic_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.tree.ClassNode;

class BloodMagicTest {
    final RecipeType<Recipe<Container>> arc = new RecipeType<>() {
    };
    /**
     * The list assertions tell these two apart by identity; their bodies do not matter.
     */
    final Recipe<Container> first = (c, l) -> true, second = (c, l) -> false;
    final RecipeManager manager = new RecipeManager();
    /**
     * A level built with false, the kind whose list is cached, unlike the client levels below.
     */
    final Level server = new Level(false) {
    };

    void table(Map<?, ?> table) throws Exception {
        Field field = RecipeManager.class.getDeclaredField("f_44007_");
        field.setAccessible(true);
        field.set(manager, table);
    }

    Map<?, ?> recipes() {
        return ImmutableMap.of(arc, ImmutableMap.of(new ResourceLocation("a"), first, new ResourceLocation("b"), second));
    }

    @Test
    void theArcRecipeListIsBuiltOncePerRecipeTable() throws Exception {
        String note = BmProbe.note();
        // set(true, null) marks the probe as passed with no note; the old note is saved first so
        // the finally block can restore it.
        BmProbe.set(true, null);
        try {
            table(recipes());
            List<?> built = BmRecipes.arcList(manager, arc, server);
            assertEquals(List.of(first, second), built);
            // Same table, same list object: the second call is answered from the cache.
            assertSame(built, BmRecipes.arcList(manager, arc, server));

            // A new table map, even with equal contents, yields a new list.
            table(recipes());
            assertNotSame(built, BmRecipes.arcList(manager, arc, server), "a new table");
            // Client levels never share a built list.
            assertNotSame(BmRecipes.arcList(manager, arc, new Level(true) {
            }), BmRecipes.arcList(manager, arc, new Level(true) {
            }), "client levels");
            // A HashMap table is never cached, so every call builds a new list.
            table(new HashMap<>(recipes()));
            assertNotSame(BmRecipes.arcList(manager, arc, server), BmRecipes.arcList(manager, arc, server), "a mutable table");

            table(recipes());
            // A failed probe with a note stops caching even for an immutable table.
            BmProbe.set(false, "changed");
            assertNotSame(BmRecipes.arcList(manager, arc, server), BmRecipes.arcList(manager, arc, server), "a failed probe");
        } finally {
            BmProbe.set(false, note);
            // Drops the cached list so no other test can see it.
            BmRecipes.forget();
        }
    }

    @Test
    void theProbePassesOnlyWhileBothRecipeManagerLookupsAreAsShipped() throws Exception {
        // Two separate reads of the same class, so one can be altered while the other stays as
        // shipped.
        ClassNode shipped = TestSupport.classNode(RecipeManager.class), live = TestSupport.classNode(RecipeManager.class);
        assertNull(BmProbe.verdict(shipped, live));
        // verdict returns null on a pass and otherwise a message naming what differs; an
        // unreadable shipped class has a message of its own.
        assertEquals("RecipeManager as shipped could not be read", BmProbe.verdict(null, live));
        // Inserting a single instruction at the start of byType is enough to count as changed.
        BmProbe.method(live, BmProbe.BY_TYPE, BmProbe.BY_TYPE_DESC).instructions.insert(new org.objectweb.asm.tree.InsnNode(0));
        assertEquals("RecipeManager.byType is changed by another mod", BmProbe.verdict(shipped, live));
        // With getAllRecipesFor removed, the message names it even though byType is still altered.
        live.methods.remove(BmProbe.method(live, BmProbe.ALL, BmProbe.ALL_DESC));
        assertEquals("RecipeManager.getAllRecipesFor is changed by another mod", BmProbe.verdict(shipped, live));
    }

    @Test
    void theRoutingSearchAsksAHashSetOnceItsPathHolds16Positions() {
        List<BlockPos> nodes = new ArrayList<>();
        for (int i = 0; i < 16; i++) nodes.add(new BlockPos(i, 0, 0));
        // A path of 15 positions gets an ordinary list; at 16 positions VisitedList is used.
        assertFalse(BmVisited.path(nodes.subList(0, 15)) instanceof BmVisited.VisitedList);

        BmVisited.VisitedList path = assertInstanceOf(BmVisited.VisitedList.class, BmVisited.path(nodes));
        // Fifteen adds keep plain lookups; the sixteenth switches the hash set on.
        for (BlockPos node : nodes.subList(0, 15)) path.add(node);
        assertFalse(path.hashed());
        path.add(nodes.get(15));
        assertTrue(path.hashed());
        assertTrue(path.contains(new BlockPos(3, 0, 0)));
        assertFalse(path.contains(new BlockPos(16, 0, 0)));

        // removeFirst makes the list unhashable and drops the hash set, and contains then no
        // longer finds position 0.
        path.removeFirst();
        assertFalse(path.hashable());
        assertFalse(path.hashed());
        assertFalse(path.contains(new BlockPos(0, 0, 0)));
        path.add(new BlockPos(0, 0, 0));
        // Once unhashable, later adds do not bring the hash set back.
        assertFalse(path.hashed(), "a list changed otherwise stays plain");
    }
}
