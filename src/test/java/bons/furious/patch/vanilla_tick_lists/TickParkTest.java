/*
 * Checks TickPark, which hides a key's time in a Long2LongOpenHashMap behind MARKER and saves the
 * real value so it can be restored later. A Router is built with an owning thread and a lookup
 * from key to holder, and it serves a block parker and a fluid parker. trigger, holdersChanged,
 * unparkNow and forget decide what comes back, and beforeWalk writes saved times back into the
 * map. Restoration happens on trigger, on every FULL_UNPARK_EVERY-th walk, after a trigger from
 * another thread, or when a holder changes. backing() builds maps from key, time pairs.
 */
package bons.furious.patch.vanilla_tick_lists;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.unimi.dsi.fastutil.longs.Long2LongMaps;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import org.junit.jupiter.api.Test;

class TickParkTest {
    static Long2LongOpenHashMap backing(long... keysAndTimes) {
        Long2LongOpenHashMap map = new Long2LongOpenHashMap();
        // Absent keys read as Long.MAX_VALUE, so the tests use containsKey to tell an absent key
        // from a stored one.
        map.defaultReturnValue(Long.MAX_VALUE);
        for (int i = 0; i < keysAndTimes.length; i += 2) {
            map.put(keysAndTimes[i], keysAndTimes[i + 1]);
        }
        return map;
    }

    @Test
    void aParkedChunkWaitsUntilItIsTriggered() {
        TickPark.Router router = new TickPark.Router(Thread.currentThread(), k -> null);
        Long2LongOpenHashMap map = backing(7L, 100L, 8L, 200L);

        // Parking only writes MARKER; the real times stay with the parker until a walk puts them
        // back.
        router.block.park(7L, map);
        router.block.park(8L, map);
        assertEquals(TickPark.MARKER, map.get(7L));

        // A walk with nothing triggered restores nothing.
        router.block.beforeWalk(map);
        assertEquals(TickPark.MARKER, map.get(7L));

        // Only the triggered key is restored, at the next walk: 7 gets 100 back, 8 stays parked,
        // leaving a count of 1.
        router.trigger(7L);
        router.block.beforeWalk(map);
        assertEquals(100L, map.get(7L));
        assertEquals(TickPark.MARKER, map.get(8L));
        assertEquals(1, router.block.parkedCount());
    }

    @Test
    void parkSkipsWhatItCannotRestore() {
        TickPark.Router router = new TickPark.Router(Thread.currentThread(), k -> null);
        Long2LongOpenHashMap map = backing(1L, 10L);

        // Key 2 has no time to save, so it is neither parked nor inserted into the map.
        router.block.park(2L, map);
        assertFalse(map.containsKey(2L));
        router.block.park(1L, map);
        // Parking the same key twice keeps one entry, so the count stays 1.
        router.block.park(1L, map);
        assertEquals(1, router.block.parkedCount());

        // A time written meanwhile wins over the parked one.
        map.put(1L, 5L);
        router.trigger(1L);
        router.block.beforeWalk(map);
        assertEquals(5L, map.get(1L));

        // Only the exact open hash map is parked.
        var wrapped = Long2LongMaps.synchronize(backing(3L, 30L));
        router.block.park(3L, wrapped);
        assertEquals(30L, wrapped.get(3L));
    }

    @Test
    void everythingIsRestoredOnTheFullWalkOrAfterAForeignTrigger() throws Exception {
        TickPark.Router router = new TickPark.Router(Thread.currentThread(), k -> null);
        Long2LongOpenHashMap map = backing(1L, 10L);
        router.block.park(1L, map);
        // FULL_UNPARK_EVERY - 1 walks keep the key parked; the walk that completes the cycle
        // restores it without any trigger.
        for (int walk = 1; walk < TickPark.FULL_UNPARK_EVERY; walk++) {
            router.block.beforeWalk(map);
        }
        assertEquals(TickPark.MARKER, map.get(1L));
        router.block.beforeWalk(map);
        assertEquals(10L, map.get(1L));

        router.fluid.park(1L, map);
        // A trigger from a thread other than the router's owner, for a key that is not even
        // parked, makes the next walk restore everything, shown here on the fluid parker.
        Thread other = new Thread(() -> router.trigger(99L));
        other.start();
        other.join();
        router.fluid.beforeWalk(map);
        assertEquals(10L, map.get(1L));
    }

    @Test
    void aChangedHolderUnparksItsChunk() {
        Long2ObjectOpenHashMap<Object> holders = new Long2ObjectOpenHashMap<>();
        holders.put(1L, "old");
        holders.put(2L, "same");
        TickPark.Router router = new TickPark.Router(Thread.currentThread(), holders::get);
        Long2LongOpenHashMap map = backing(1L, 10L, 2L, 20L);
        router.block.park(1L, map);
        router.block.park(2L, map);

        // The holder for key 1 is replaced after parking while key 2 keeps its holder, so after
        // holdersChanged only key 1 is restored.
        holders.put(1L, "new");
        router.holdersChanged();
        router.block.beforeWalk(map);
        assertEquals(10L, map.get(1L));
        assertEquals(TickPark.MARKER, map.get(2L));
    }

    @Test
    void containerChangesRestoreAtOnceOrForget() {
        TickPark.Router router = new TickPark.Router(Thread.currentThread(), k -> null);
        Long2LongOpenHashMap map = backing(1L, 10L, 2L, 20L);
        router.block.park(1L, map);
        router.block.park(2L, map);

        // unparkNow writes the time back immediately, without waiting for a walk.
        router.block.unparkNow(map, 1L);
        assertEquals(10L, map.get(1L));

        // forget drops the saved time, so a later trigger cannot restore it and MARKER stays in
        // the map with nothing parked.
        router.block.forget(2L);
        router.trigger(2L);
        router.block.beforeWalk(map);
        assertEquals(TickPark.MARKER, map.get(2L));
        assertEquals(0, router.block.parkedCount());
    }
}
