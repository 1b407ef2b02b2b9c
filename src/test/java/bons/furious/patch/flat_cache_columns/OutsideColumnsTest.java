/*
 * Checks OutsideColumns, which keeps per-column tables for the flat cache density functions of a
 * noise router. A router is judged once per instance, and only when every function in it is
 * Minecraft's own. A chunk, seen through its mixin's interface, gets a table only once it is
 * decided and all three flags passed to table hold. Each table compares against the original for
 * its first 256 columns and then one in 4096. Any difference switches the world off, and the
 * router is refused afterwards.
 */
package bons.furious.patch.flat_cache_columns;

import bons.furious.TestSupport;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions.Constant;
import net.minecraft.world.level.levelgen.DensityFunctions.Marker;
import net.minecraft.world.level.levelgen.DensityFunctions.Noise;
import net.minecraft.world.level.levelgen.NoiseRouter;

import org.junit.jupiter.api.Test;

class OutsideColumnsTest {
    /**
     * A constant reads no coordinate, so a flat cache over it depends on x and z alone.
     */
    static final Constant ZERO = new Constant(0);

    static Marker flat(DensityFunction wrapped) {
        return new Marker(Marker.Type.FlatCache, wrapped);
    }

    static NoiseRouter router(DensityFunction a, DensityFunction b) {
        // Only the first two slots vary; the rest hold the constant.
        return new NoiseRouter(a, b, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO);
    }

    /** A noise chunk as its mixin leaves it. */
    record Chunk(boolean decided, OutsideColumns.World world, int cells) implements OutsideColumns.Chunk {
        /**
         * Each accessor returns its record component, so a test sets decided, world and cells
         * directly.
         */
        public OutsideColumns.World bons$outsideWorld() {
            return world;
        }

        public boolean bons$outsideWrapping() {
            return false;
        }

        public boolean bons$outsideDecided() {
            return decided;
        }

        public int bons$outsideCells() {
            return cells;
        }
    }

    @Test
    void aRouterIsJudgedOnceAndOnlyItsFlatCachesOverXAndZAreTabled() {
        // xz wraps a constant, vertical wraps noise, and cell wraps an interpolated marker.
        Marker xz = flat(ZERO), vertical = flat(new Noise(new DensityFunction.NoiseHolder(), 1, 1)),
                cell = flat(new Marker(Marker.Type.Interpolated, ZERO));
        NoiseRouter router = router(xz, new Constant(1));
        OutsideColumns.World world = OutsideColumns.world(router);
        assertNotNull(world);
        // Asking again with the same router returns the kept world.
        assertSame(world, OutsideColumns.world(router));
        Chunk chunk = new Chunk(true, world, 2);
        assertTrue(OutsideColumns.tabled(chunk, xz));
        assertNull(OutsideColumns.world(router(vertical, cell)), "no cache reads x and z alone");
        assertNull(OutsideColumns.world(router(xz, new TestSupport.ForeignDensity())), "a function that is not Minecraft's refuses the router");
        // Anything that is not a chunk is never tabled.
        assertFalse(OutsideColumns.tabled(new Object(), xz));
    }

    @Test
    void aTableIsHandedOutOnlyToDecidedLinkedXzCaches() {
        OutsideColumns.World world = OutsideColumns.world(router(flat(ZERO), ZERO));
        assertNull(OutsideColumns.table(new Chunk(false, world, 1), true, true, true), "ask again once decided");
        Chunk chunk = new Chunk(true, world, 1);
        // A decided chunk gets NONE rather than null when any flag is false, when it has no world,
        // or when the object is not a chunk.
        assertSame(OutsideColumns.Table.NONE, OutsideColumns.table(chunk, false, true, true));
        assertSame(OutsideColumns.Table.NONE, OutsideColumns.table(chunk, true, false, true));
        assertSame(OutsideColumns.Table.NONE, OutsideColumns.table(chunk, true, true, false));
        assertSame(OutsideColumns.Table.NONE, OutsideColumns.table(new Chunk(true, null, 1), true, true, true));
        assertSame(OutsideColumns.Table.NONE, OutsideColumns.table(new Object(), true, true, true));

        OutsideColumns.Table small = OutsideColumns.table(chunk, true, true, true);
        // With cells 1, column (1, 0) falls in slot 7; with cells 4 it falls in slot 31, so the
        // slot depends on cells.
        assertEquals(7, small.slot(1, 0));
        assertEquals(31, OutsideColumns.table(new Chunk(true, world, 4), true, true, true).slot(1, 0));
        int slot = small.slot(3, -5);
        // A slot starts empty. put records the column together with the value, so has checks both
        // the slot and the column.
        assertFalse(small.has(slot, 3, -5));
        small.put(slot, 3, -5, 0.25);
        assertTrue(small.has(slot, 3, -5));
        assertEquals(0.25, small.value(slot));
        assertFalse(small.has(slot, 3, 4), "another column in the slot is not it");
    }

    @Test
    void theCanaryComparesTheFirstColumnsThenOneIn4096() {
        OutsideColumns.Table table = OutsideColumns.table(new Chunk(true, OutsideColumns.world(router(flat(ZERO), ZERO)), 1),
                true, true, true);
        int compared = 0;
        // Over 256 + 4096 calls, the first 256 all compare and one more compares in the 4096 that
        // follow, giving 257.
        for (int i = 0; i < 256 + 4096; i++) if (table.compare()) compared++;
        assertEquals(257, compared);
    }

    @Test
    void anyDifferenceSwitchesTheWorldOffAndTheOriginalIsReturned() {
        NoiseRouter router = router(flat(ZERO), ZERO);
        OutsideColumns.Table table = OutsideColumns.table(new Chunk(true, OutsideColumns.world(router), 1), true, true, true);
        // NaN against NaN counts as equal, so the world stays on.
        assertEquals(Double.NaN, OutsideColumns.compared(table, Double.NaN, Double.NaN, 0, 0));
        assertTrue(table.world.ok());
        long before = OutsideColumns.MISMATCHED.sum();
        // 0.0 and −0.0 compare equal as doubles but count as different here, and the original,
        // −0.0, is returned.
        assertEquals(-0.0, OutsideColumns.compared(table, 0.0, -0.0, 1, 2));
        assertFalse(table.world.ok());
        assertEquals(before + 1, OutsideColumns.MISMATCHED.sum());
        // Once switched off, the world also makes the same router be refused from now on.
        assertNull(OutsideColumns.world(router), "the world stays off");
    }
}
