/*
 * Tests SmartParticlesHeap.levelChanged, which on a level change nulls every slot of an engine's
 * spHeapParticles array and empties its spKeep set. It adds one to CLEARED per engine cleared and
 * adds the number of filled slots to DROPPED; with enabled false it does nothing.
 */
package bons.furious.patch.smartparticles_heap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SmartParticlesHeapTest {
    /** A particle engine with the heap fields Smart Particles adds to it. */
    static final class Engine {
        Object[] spHeapParticles = new Object[4];
        Set<Object> spKeep = new HashSet<>();
    }

    @Test
    void aLevelChangeEmptiesTheHeapAndItsDedupSet() {
        Engine engine = new Engine();
        engine.spHeapParticles[0] = "smoke";
        engine.spHeapParticles[2] = "flame";
        engine.spKeep.addAll(List.of("smoke", "flame"));
        // Two of four slots are filled, so DROPPED must rise by 2, not by the array length 4.
        long cleared = SmartParticlesHeap.CLEARED.get(), dropped = SmartParticlesHeap.DROPPED.get();
        SmartParticlesHeap.levelChanged(engine);
        assertArrayEquals(new Object[4], engine.spHeapParticles);
        assertTrue(engine.spKeep.isEmpty());
        assertEquals(cleared + 1, SmartParticlesHeap.CLEARED.get());
        assertEquals(dropped + 2, SmartParticlesHeap.DROPPED.get());

        // A null array with the patch off: nothing is cleared and spKeep still holds smoke.
        engine.spHeapParticles = null;
        engine.spKeep.add("smoke");
        SmartParticlesHeap.enabled = false;
        try {
            SmartParticlesHeap.levelChanged(engine);
        } finally {
            SmartParticlesHeap.enabled = true;
        }
        assertEquals(Set.of("smoke"), engine.spKeep);
        // Switched on again, a null array is tolerated and the set is still emptied, counting one
        // more clear.
        SmartParticlesHeap.levelChanged(engine);
        assertTrue(engine.spKeep.isEmpty());
        assertEquals(cleared + 2, SmartParticlesHeap.CLEARED.get());
    }
}
