/*
 * Checks that resetting the entity culling cache zeroes every byte written since the previous
 * reset. It covers a few writes, and so many writes that the reset must wipe the whole array. Each
 * test builds the cache from the mixin class itself and fills its shadowed fields by reflection.
 * The overwritten methods then run against a byte array the test owns and can inspect directly.
 */
package bons.furious.patch.entityculling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bons.furious.mixin.entityculling.DirtyCacheResetMixin;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/** The cache's overwritten methods, run on the mixin's own class with the fields it shadows set as the cache sets them. */
class DirtyCacheResetTest {
    /**
     * Sets reachX2 and cache by reflection, since the mixin only shadows them. The field gets the
     * array reference itself, so the caller sees every write the cache makes.
     */
    static DirtyCacheResetMixin cache(int reach, byte[] bytes) throws Exception {
        DirtyCacheResetMixin cache = new DirtyCacheResetMixin() {
        };
        for (Object[] field : new Object[][] {{"reachX2", reach}, {"cache", bytes}}) {
            Field f = DirtyCacheResetMixin.class.getDeclaredField((String) field[0]);
            f.setAccessible(true);
            f.set(cache, field[1]);
        }
        return cache;
    }

    @Test
    void aResetClearsEveryEntryWrittenSinceTheLastOne() throws Exception {
        byte[] bytes = new byte[16];
        DirtyCacheResetMixin cache = cache(4, bytes);
        cache.setVisible(1, 2, 3);
        // With reach 4 the position is 1 + 2·4 + 3·16 = 57. Four positions share a byte, so it
        // falls in entry 57 / 4 = 14. Its two-bit pair starts at bit (57 % 4)·2 = 2, which gives
        // the value 4.
        assertEquals(4, bytes[14], "position 57: entry 14, visible bit 2");
        cache.setLastHidden();
        // Marking the last-touched position hidden adds bit 3 to its pair, so 4 + 8 = 12.
        assertEquals(12, bytes[14]);
        cache.setHidden(0, 0, 0);
        cache.setLastVisible();
        // Both calls land in the pair at bits 0 and 1 of entry 0, so it reads 3.
        assertEquals(3, bytes[0]);

        cache.resetCache();
        assertArrayEquals(new byte[16], bytes);
        // A write made after a reset must be logged afresh, so the second reset clears it too.
        cache.setVisible(3, 3, 3);
        cache.resetCache();
        assertArrayEquals(new byte[16], bytes);
    }

    @Test
    void moreDirtyEntriesThanTheLogHoldsFallBackToTheFullWipe() throws Exception {
        int reach = 64;
        byte[] bytes = new byte[reach * reach * reach / 4];
        DirtyCacheResetMixin cache = cache(reach, bytes);
        // This makes 9 × 64 × 16 = 9216 writes. x steps by the four positions a byte holds, so
        // each write lands in its own byte.
        for (int z = 0; z < 9; z++) {
            for (int y = 0; y < reach; y++) {
                for (int x = 0; x < reach; x += 4) cache.setHidden(x, y, z);
            }
        }
        cache.resetCache();
        assertArrayEquals(new byte[bytes.length], bytes);
    }
}
