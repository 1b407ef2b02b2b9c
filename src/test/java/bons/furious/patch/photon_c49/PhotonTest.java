/*
 * Tests three Photon hooks. PhotonCachePrune trims empty entries from a grown cache after an
 * insert. PhotonTrailScratch hands out reused vectors on the render thread and fresh copies
 * elsewhere. PhotonLightPos counts reuses in a static counter.
 */
package bons.furious.patch.photon_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bons.furious.TestSupport;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class PhotonTest {
    /**
     * Builds empty lists under keys 0 to empties-1 plus one non-empty entry, so the map holds
     * empties+1 entries.
     */
    private static Map<Object, Object> cache(int empties) {
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < empties; i++) map.put(i, new ArrayList<>());
        map.put("full", new ArrayList<>(List.of("effect")));
        return map;
    }

    @Test
    void aFreshInsertIntoAGrownCacheDropsTheEmptyEntriesButTheNewOne() {
        Map<Object, Object> map = cache(70);
        Object put = new ArrayList<>();
        map.put("new", put);
        // Set as the insert hook would set it before afterInsert, which clears it after pruning.
        PhotonCachePrune.inserted = true;
        PhotonCachePrune.afterInsert(map, put);
        assertFalse(PhotonCachePrune.inserted);
        // All 70 empty lists are dropped, but the just-inserted list stays even though it is empty
        // too.
        assertEquals(Map.of("full", List.of("effect"), "new", put), map);
    }

    @Test
    void aSmallOrSwitchedOffCacheIsLeftAlone() {
        Map<Object, Object> small = cache(3);
        PhotonCachePrune.afterInsert(small, null);
        // With 3 empties and one full entry, nothing was pruned.
        assertEquals(4, small.size());
        PhotonCachePrune.enabled = false;
        try {
            Map<Object, Object> big = cache(100);
            PhotonCachePrune.afterInsert(big, null);
            assertEquals(101, big.size());
        } finally {
            PhotonCachePrune.enabled = true;
        }
    }

    @Test
    void ribbonVectorsAreReusedInTurnsOnTheRenderThreadOnly() throws Exception {
        Vector3f src = new Vector3f(1, 2, 3);
        Vector3f off = PhotonTrailScratch.normal(src);
        assertEquals(src, off);
        // Off the render thread, each call gives a new copy of its argument.
        assertNotSame(off, PhotonTrailScratch.normal(src));
        TestSupport.onRenderThread(() -> {
            Vector3f a = PhotonTrailScratch.up(src);
            Vector3f b = PhotonTrailScratch.up(new Vector3f(4, 5, 6));
            assertNotSame(a, b);
            assertEquals(new Vector3f(1, 2, 3), a);
            // Two scratch vectors are used in turn, so the third up call hands back the first one
            // again, refilled.
            assertSame(a, PhotonTrailScratch.up(src));
            Vector3f n = PhotonTrailScratch.normal(src);
            // The inner call fills the second scratch vector, and the outer call reads it while
            // filling the first. Taking turns keeps the argument from being overwritten while it
            // is read.
            assertSame(n, PhotonTrailScratch.normal(PhotonTrailScratch.normal(src)));
        });
    }

    @Test
    void aReusedLightPositionIsCounted() {
        long before = PhotonLightPos.reuses;
        PhotonLightPos.reused();
        assertTrue(PhotonLightPos.enabled);
        assertEquals(before + 1, PhotonLightPos.reuses);
    }
}
