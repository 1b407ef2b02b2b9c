/*
 * Checks UnloadSnapshot.Walk, which queues ADD and REMOVE changes to a LongSet while a walk over
 * that set is open. It applies them in call order when the outermost walk ends. begin and end nest
 * by count, and defer returns false when no walk is open, telling the caller to change the set
 * itself.
 */
package bons.furious.patch.vanilla_unload_safety;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import org.junit.jupiter.api.Test;

class UnloadSnapshotTest {
    @Test
    void movesMadeDuringTheWalkAreAppliedAfterItInOrder() {
        LongSet unloading = new LongOpenHashSet(new long[] {1L, 2L});
        UnloadSnapshot.Walk walk = new UnloadSnapshot.Walk();

        walk.begin();
        // As the walk's predicate: listeners add and remove while the set is walked.
        unloading.removeIf((long pos) -> {
            // Called once per element walked, so the three changes are queued twice.
            assertTrue(walk.defer(UnloadSnapshot.ADD, 5L));
            assertTrue(walk.defer(UnloadSnapshot.ADD, 6L));
            assertTrue(walk.defer(UnloadSnapshot.REMOVE, 6L));
            return pos == 1L;
        });
        assertEquals(new LongOpenHashSet(new long[] {2L}), unloading);
        // Applied in order, each add 5, add 6, remove 6 sequence leaves 5 and not 6, so the set
        // becomes {2, 5} and the queue is emptied.
        walk.end(unloading);

        assertEquals(new LongOpenHashSet(new long[] {2L, 5L}), unloading);
        assertEquals(0, walk.queued());
    }

    @Test
    void onlyTheOutermostEndAppliesAndNoWalkMeansNoDeferral() {
        LongSet unloading = new LongOpenHashSet();
        UnloadSnapshot.Walk walk = new UnloadSnapshot.Walk();
        // No walk is open, so nothing is queued and the caller must apply the change.
        assertFalse(walk.defer(UnloadSnapshot.ADD, 1L));

        walk.begin();
        walk.begin();
        walk.defer(UnloadSnapshot.ADD, 1L);
        // The inner end applies nothing; only the end matching the first begin empties the queue
        // into the set.
        walk.end(unloading);
        assertTrue(unloading.isEmpty());
        walk.end(unloading);
        assertEquals(new LongOpenHashSet(new long[] {1L}), unloading);

        // An extra end leaves no walk open.
        walk.end(unloading);
        assertFalse(walk.defer(UnloadSnapshot.REMOVE, 1L));
    }
}
