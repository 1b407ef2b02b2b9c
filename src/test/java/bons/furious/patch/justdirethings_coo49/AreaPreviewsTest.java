/*
 * Tests AreaPreviews, which wraps a chunk's block-entity lookup and the copy of its values. After
 * a lookup in which no entity shows its area, blockEntities returns an empty map without walking
 * for the next second, as timed by the replaceable clock. A chunk showing a preview is walked on
 * every call. copyFree hands back a live view of the values instead of a copy while noCopy holds.
 * clock and the per-chunk state are static, so both are reset after each test.
 */
package bons.furious.patch.justdirethings_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.direwolf20.justdirethings.common.blockentities.basebe.AreaAffectingBE;
import com.direwolf20.justdirethings.common.blockentities.basebe.AreaAffectingData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AreaPreviewsTest {
    long now;
    final AtomicInteger walks = new AtomicInteger();
    final AreaAffectingData area = new AreaAffectingData();
    /**
     * A single block entity whose area data is area, so setting renderArea decides whether the
     * chunk shows a preview.
     */
    final Map<Object, Object> entities = Map.of("pos", (AreaAffectingBE) () -> area);
    /**
     * Counts each real lookup so the tests can tell when the chunk is walked.
     */
    final Operation<Map> lookup = args -> {
        walks.incrementAndGet();
        return entities;
    };

    @AfterEach
    void reset() {
        AreaPreviews.clock = System::nanoTime;
        AreaPreviews.forgetForTests();
    }

    @Test
    void aChunkWithoutAShownPreviewIsLeftAloneForASecond() {
        AreaPreviews.clock = () -> now;
        Object chunk = new Object();
        assertSame(entities, AreaPreviews.blockEntities(chunk, lookup));
        // At 999,000,000 ns the second has not passed, so the answer is empty and no walk happens.
        now += 999_000_000L;
        assertTrue(AreaPreviews.blockEntities(chunk, lookup).isEmpty());
        assertEquals(1, walks.get());
        // At 1,000,000,000 ns the second is over, so the lookup runs a second time.
        now += 1_000_000L;
        assertSame(entities, AreaPreviews.blockEntities(chunk, lookup));
        assertEquals(2, walks.get());
    }

    @Test
    void aChunkShowingAPreviewIsWalkedEachTime() {
        AreaPreviews.clock = () -> now;
        area.renderArea = true;
        Object chunk = new Object();
        AreaPreviews.blockEntities(chunk, lookup);
        assertSame(entities, AreaPreviews.blockEntities(chunk, lookup));
        // Both calls walk, because the preview is shown.
        assertEquals(2, walks.get());
    }

    @Test
    void theValuesAreWalkedWithoutACopy() {
        List<Object> values = new ArrayList<>(List.of(1, 2));
        Operation<ArrayList> copy = args -> new ArrayList<>((List<?>) args[0]);
        ArrayList<?> live = AreaPreviews.copyFree(values, copy);
        assertInstanceOf(AreaPreviews.LiveValues.class, live);
        values.add(3);
        // The element added after the call shows up, so the view reads the list live instead of
        // holding a copy.
        assertEquals(3, live.size());
        List<Object> walked = new ArrayList<>();
        for (Object value : live) walked.add(value);
        assertEquals(values, walked);

        AreaPreviews.noCopy = false;
        try {
            // With noCopy off, the wrapped copy operation runs and a plain ArrayList comes back.
            assertEquals(ArrayList.class, AreaPreviews.copyFree(values, copy).getClass());
        } finally {
            AreaPreviews.noCopy = true;
        }
    }
}
