/*
 * Tests LazyHeights and MapFramePacing. LazyHeights hands every new tile the same SHARED
 * ConsistentBitArray as its height table and builds a separate table only when a tile needs one.
 * MapFramePacing lowers the upload time floor and limits upload passes while the map screen is not
 * open.
 */
package bons.furious.patch.xaeroworldmap_c49;

import bons.furious.TestSupport;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import xaero.map.gui.GuiMap;
import xaero.map.misc.ConsistentBitArray;

class XaeroWorldMapTest {
    /** The tile constructor's new height table: every 13-bit, 4096-entry table is the shared one. */
    @Test
    void tilesShareOneEmptyHeightTable() {
        int[] built = new int[1];
        // original counts real constructions. The shared case builds none, while the 1024-entry
        // case and the disabled case build one each, for 2 in all.
        Operation<ConsistentBitArray> original = args -> {
            built[0]++;
            return new ConsistentBitArray((Integer) args[0], (Integer) args[1]);
        };
        assertSame(LazyHeights.SHARED, LazyHeights.create(13, 4096, original));
        assertEquals(0, built[0]);
        assertNotSame(LazyHeights.SHARED, LazyHeights.create(13, 1024, original));
        LazyHeights.enabled = false;
        try {
            assertNotSame(LazyHeights.SHARED, LazyHeights.create(13, 4096, original));
        } finally {
            LazyHeights.enabled = true;
        }
        assertEquals(2, built[0]);
    }

    /** A tile that gets a height gets a table of its own, empty or holding the cache's data. */
    @Test
    void ownTablesAreFreshOrFromData() {
        // fresh() with no argument builds a new table whose data has 1024 longs.
        ConsistentBitArray own = LazyHeights.fresh();
        assertNotSame(LazyHeights.SHARED, own);
        assertEquals(1024, own.getData().length);
        long[] data = new long[1024];
        // A 1024-long array is wrapped as is; for an odd length of 7 only equal contents are
        // asserted.
        assertSame(data, LazyHeights.fresh(data).getData());
        long[] odd = new long[7];
        assertArrayEquals(odd, LazyHeights.fresh(odd).getData());
    }

    /** Outside the map screen: the pacing floor, and at most one upload pass per interval. */
    @Test
    void uploadsArePacedOutsideTheMapScreen() throws Exception {
        // The pass interval is set to 1000 for this test; finally reloads the default config.
        TestSupport.config("xaeroworldmap_upload_pass_interval=1000");
        try {
            paced();
        } finally {
            TestSupport.config();
        }
    }

    private static void paced() {
        Minecraft client = new Minecraft();
        // With no screen, uploadFloor lowers 3,000,000 to 1,000,000; with a GuiMap as f_91080_ it
        // returns the input unchanged.
        assertEquals(1_000_000L, MapFramePacing.uploadFloor(3_000_000L));
        client.f_91080_ = new GuiMap();
        assertEquals(3_000_000L, MapFramePacing.uploadFloor(3_000_000L));
        // With the map open passGate returns 0 for 0 on repeated calls. Closed, 0 comes back as 1
        // and 2 passes through.
        assertEquals(0, MapFramePacing.passGate(0));
        assertEquals(0, MapFramePacing.passGate(0));
        client.f_91080_ = null;
        assertEquals(1, MapFramePacing.passGate(0));
        assertEquals(2, MapFramePacing.passGate(2));
    }
}
