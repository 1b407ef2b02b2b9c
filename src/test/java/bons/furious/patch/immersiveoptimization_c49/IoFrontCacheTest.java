/*
 * Checks the front cache that TickSchedulerFrontCacheMixin puts before TickScheduler: the
 * LevelData for one level and the block-entity priorities read from that data are fetched once and
 * reused. The cache is dropped when tickLevel clears priorities. It is skipped for another level,
 * another map, a key that is not a Long, a second thread while the owning thread is alive, or when
 * IoFrontCache.enabled is off. The mixin's private handlers are called by reflection on a subclass
 * instance, and two Operation lambdas count how often the original code would have run. A final
 * test checks that shadow comparisons count every check and only the disagreements.
 */
package bons.furious.patch.immersiveoptimization_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import bons.furious.mixin.immersiveoptimization_c49.TickSchedulerFrontCacheMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.conczin.immersive_optimization.TickScheduler;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class IoFrontCacheTest {
    /**
     * Subclassing the mixin class gives the test an instance on which the mixin's handler methods
     * can be invoked.
     */
    static final class Scheduler extends TickSchedulerFrontCacheMixin {
    }

    final Scheduler cache = new Scheduler();
    final AtomicInteger fetches = new AtomicInteger();
    final AtomicInteger computes = new AtomicInteger();
    /**
     * Returns a new LevelData on every call, so assertSame on two results proves the second came
     * from the cache, and fetches counts real fetches.
     */
    final Operation<TickScheduler.LevelData> fetch = args -> {
        fetches.incrementAndGet();
        return new TickScheduler.LevelData();
    };
    final Operation<Object> compute = args -> {
        computes.incrementAndGet();
        return 7;
    };

    /**
     * Matches by name alone and invokes the first method found, so each handler name must be
     * unique in the mixin class.
     */
    Object call(String name, Object... args) throws Exception {
        for (Method m : TickSchedulerFrontCacheMixin.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(cache, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    TickScheduler.LevelData data(Level level) throws Exception {
        // Argument order is the one the handler expects: scheduler, level, then the original
        // operation to fall back on.
        return (TickScheduler.LevelData) call("bons$ioC49LevelData", new TickScheduler(), level, fetch);
    }

    Object priority(Map<?, ?> map, Object chunk) throws Exception {
        // Passes the map, the key, a mapping function and the original computation; any result
        // other than a cache hit goes through compute and is counted.
        return call("bons$ioC49Priority", map, chunk, (Function<Object, Object>) k -> 7, compute);
    }

    @Test
    void shouldTickReadsLevelDataAndPrioritiesOnceUntilAMapChanges() throws Exception {
        Level level = new ServerLevel();
        TickScheduler.LevelData first = data(level);
        assertSame(first, data(level));
        assertEquals(1, fetches.get());
        assertEquals(7, priority(first.blockEntityPriorities, 3L));
        assertEquals(7, priority(first.blockEntityPriorities, 3L));
        assertEquals(1, computes.get());

        // A clear with any map and a no-op original is enough to mark the cached level data stale.
        call("bons$ioC49ClearPriorities", Map.of(), (Operation<Void>) args -> null);
        TickScheduler.LevelData second = data(level);
        assertEquals(2, fetches.get(), "a clear in tickLevel makes the cache stale");
        assertEquals(7, priority(second.blockEntityPriorities, 3L));
        // The new data brings a new priorities map, so the priority is computed again rather than
        // taken from the old data's cache.
        assertEquals(2, computes.get(), "priorities go with the data they were read from");
    }

    @Test
    void otherLevelsMapsKeysAndThreadsOrTheSwitchTakeTheOriginal() throws Exception {
        // Two different levels mean two fetches: the cache holds one level, and the second
        // replaces the first.
        TickScheduler.LevelData data = data(new ServerLevel());
        data(new ServerLevel());
        assertEquals(2, fetches.get());
        // Map.of() is not the cached data's map, and "3" is a String key rather than a Long, so
        // both calls reach compute.
        priority(Map.of(), 3L);
        priority(data(new ServerLevel()).blockEntityPriorities, "3");
        assertEquals(2, computes.get());

        // By now fetches is 3. The main thread's new level adds one (4); the other thread fetches
        // on both calls because it is not the owner (6).
        Thread other = new Thread(() -> {
            try {
                Level level = new ServerLevel();
                data(level);
                data(level);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Level level = new ServerLevel();
        data(level);
        other.start();
        other.join();
        assertEquals(6, fetches.get(), "the owner thread is alive, so the other one is not cached");

        // With the switch off, even the cached level is fetched again, taking the count from 6 to
        // 7.
        IoFrontCache.enabled = false;
        try {
            data(level);
            assertEquals(7, fetches.get());
        } finally {
            IoFrontCache.enabled = true;
        }
    }

    @Test
    void shadowCountsOnlyDisagreements() {
        // Every call counts a check, and only the call with 1 against 2 counts a mismatch.
        long checks = IoFrontCache.SHADOW_CHECKS.get(), mismatches = IoFrontCache.SHADOW_MISMATCHES.get();
        IoFrontCache.shadow(1, 1, "same");
        IoFrontCache.shadow(1, 2, "other");
        assertEquals(checks + 2, IoFrontCache.SHADOW_CHECKS.get());
        assertEquals(mismatches + 1, IoFrontCache.SHADOW_MISMATCHES.get());
    }
}
