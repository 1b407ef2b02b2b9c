/*
 * Puts a per-instance cache in front of the level-data lookup and the block-entity-priority
 * computeIfAbsent inside TickScheduler.shouldTick. Results are reused while a generation counter
 * stays unchanged. tickLevel and reset bump that counter before and after each map clear, and
 * before and after each insertion of new level data, so a lookup that overlaps one of them sees a
 * changed generation. Only one owner thread reads or fills the cache, and other threads call
 * straight through. The priority wrapper serves entries only after the level-data wrapper has
 * marked the cache valid and reset the priority map for the current level data.
 */
package bons.furious.mixin.immersiveoptimization_c49;

import bons.furious.patch.immersiveoptimization_c49.IoFrontCache;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import net.conczin.immersive_optimization.TickScheduler;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Caches the level data and chunk priorities looked up by {@code TickScheduler.shouldTick} for a single owner thread.
 * Any change to the scheduler's maps in {@code tickLevel} or {@code reset} bumps a generation counter, which
 * invalidates the cache. With {@link IoFrontCache#SHADOW} set, every hit is recomputed and compared.
 */
@Mixin(value = TickScheduler.class, remap = false)
public abstract class TickSchedulerFrontCacheMixin {

    /**
     * The only cache field changed without the ownership check; it is atomic so bumps from any
     * thread are seen by the owner.
     */
    @Unique
    private final AtomicInteger bons$ioC49Generation = new AtomicInteger();

    /**
     * Weak so the cache does not keep a finished thread reachable; a cleared reference counts as
     * having no owner.
     */
    @Unique
    private WeakReference<Thread> bons$ioC49Owner = new WeakReference<>(null);

    /**
     * False until the level-data wrapper fills the cache, and set back to false whenever ownership
     * passes to a new thread.
     */
    @Unique
    private boolean bons$ioC49Valid;

    @Unique
    private int bons$ioC49CachedGen;

    /**
     * Held weakly so the cache keeps neither the level nor its data reachable; a cleared reference
     * is treated as a miss.
     */
    @Unique
    private WeakReference<Level> bons$ioC49Level = new WeakReference<>(null);

    @Unique
    private WeakReference<TickScheduler.LevelData> bons$ioC49Data = new WeakReference<>(null);

    /**
     * Built lazily. The default return of Integer.MIN_VALUE marks an absent chunk, so a stored
     * MIN_VALUE is also read as a miss and recomputed.
     */
    @Unique
    private Long2IntOpenHashMap bons$ioC49Priorities;

    /**
     * Guards only the ownership handover; the cached values themselves are touched only by the
     * owner.
     */
    @Unique
    private final Object bons$ioC49Lock = new Object();

    /** Whether the current thread owns the cache; claims ownership when the previous owner is gone. */
    @Unique
    private boolean bons$ioC49Mine() {
        Thread current = Thread.currentThread();
        Thread owner = bons$ioC49Owner.get();
        // Fast path with no lock for the owner. A different live owner means the caller must
        // bypass the cache.
        if (owner == current) {
            return true;
        }
        if (owner != null && owner.isAlive()) {
            return false;
        }
        // The check is repeated under the lock because another thread may have claimed ownership
        // between the unlocked read and here. A new owner invalidates the cache, since its
        // contents came from the previous owner's lookups.
        synchronized (bons$ioC49Lock) {
            Thread raced = bons$ioC49Owner.get();
            if (raced == null || !raced.isAlive()) {
                bons$ioC49Owner = new WeakReference<>(current);
                bons$ioC49Valid = false;
            }
            return bons$ioC49Owner.get() == current;
        }
    }

    @WrapOperation(
            method = "shouldTick(Lnet/minecraft/world/level/Level;J)Z",
            at = @At(value = "INVOKE", target = "Lnet/conczin/immersive_optimization/TickScheduler;getLevelData(Lnet/minecraft/world/level/Level;)Lnet/conczin/immersive_optimization/TickScheduler$LevelData;"),
            require = 1, allow = 1)
    private TickScheduler.LevelData bons$ioC49LevelData(
            TickScheduler self, Level level, Operation<TickScheduler.LevelData> original) {
        // Non-owner threads and a disabled cache always take the original lookup and leave the
        // cache untouched.
        if (!IoFrontCache.enabled || !bons$ioC49Mine()) {
            return original.call(self, level);
        }
        int gen = bons$ioC49Generation.get();
        // A hit needs a valid cache, an unchanged generation and the very same non-null Level
        // instance, compared by identity.
        if (bons$ioC49Valid && gen == bons$ioC49CachedGen && level != null && level == bons$ioC49Level.get()) {
            TickScheduler.LevelData hit = bons$ioC49Data.get();
            if (hit != null) {
                // Shadow mode also runs the original and hands both values to IoFrontCache.shadow,
                // but the cached object is still what is returned.
                if (IoFrontCache.SHADOW) {
                    IoFrontCache.shadow(hit, original.call(self, level), "level data");
                }
                return hit;
            }
        }
        // The generation read before the call is the one stored, so a bump during the original
        // call leaves this entry stale on the next check.
        TickScheduler.LevelData fresh = original.call(self, level);
        bons$ioC49Level = new WeakReference<>(level);
        bons$ioC49Data = new WeakReference<>(fresh);
        bons$ioC49CachedGen = gen;
        bons$ioC49Valid = true;
        // The priority map is cleared on every refill because its entries belong to the level data
        // that was just replaced.
        if (bons$ioC49Priorities == null) {
            bons$ioC49Priorities = new Long2IntOpenHashMap();
            bons$ioC49Priorities.defaultReturnValue(Integer.MIN_VALUE);
        } else {
            bons$ioC49Priorities.clear();
        }
        return fresh;
    }

    @WrapOperation(
            method = "shouldTick(Lnet/minecraft/world/level/Level;J)Z",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"),
            require = 1, allow = 1)
    private Object bons$ioC49Priority(
            Map<Object, Object> map, Object key, Function<Object, Object> mappingFunction,
            Operation<Object> original) {
        if (!IoFrontCache.enabled || !bons$ioC49Mine() || !bons$ioC49Valid || !(key instanceof Long)) {
            return original.call(map, key, mappingFunction);
        }
        int gen = bons$ioC49Generation.get();
        TickScheduler.LevelData data = bons$ioC49Data.get();
        // Only the blockEntityPriorities map of the cached level data is served. Any other map, or
        // a generation change since the refill, goes to the original.
        if (gen != bons$ioC49CachedGen || data == null || map != data.blockEntityPriorities) {
            return original.call(map, key, mappingFunction);
        }
        long chunk = (Long) key;
        int hit = bons$ioC49Priorities.get(chunk);
        // For example, a stored priority of 3 for a chunk returns 3 boxed as an Integer without
        // calling the original, while an unstored chunk reads back MIN_VALUE and is computed.
        if (hit != Integer.MIN_VALUE) {
            IoFrontCache.announce();
            Integer result = hit;
            if (IoFrontCache.SHADOW) {
                IoFrontCache.shadow(result, original.call(map, key, mappingFunction), "priority of chunk " + chunk);
            }
            return result;
        }
        Object computed = original.call(map, key, mappingFunction);
        // Only store if no invalidation happened while computing.
        if (computed instanceof Integer priority && bons$ioC49Generation.get() == gen) {
            bons$ioC49Priorities.put(chunk, (int) priority);
        }
        return computed;
    }

    @Unique
    private void bons$ioC49Bump() {
        bons$ioC49Generation.incrementAndGet();
    }

    @WrapOperation(
            method = "tickLevel(Lnet/minecraft/server/level/ServerLevel;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;clear()V"),
            require = 1, allow = 1)
    private void bons$ioC49ClearPriorities(Map<?, ?> map, Operation<Void> original) {
        // The two bumps fence the clear. A reader holding generation 4 sees 5 or 6 afterwards and
        // discards its entry, and one that read 5 mid-clear is stopped by the move to 6.
        bons$ioC49Bump();
        original.call(map);
        bons$ioC49Bump();
    }

    @WrapOperation(
            method = "tickLevel(Lnet/minecraft/server/level/ServerLevel;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"),
            require = 1, allow = 1)
    private Object bons$ioC49CreateLevelData(
            Map<Object, Object> map, Object key, Function<Object, Object> mappingFunction,
            Operation<Object> original) {
        // Presence is checked before the call, because afterwards the key is always present. Only
        // a real insertion bumps the counter, so repeated lookups of existing level data leave the
        // cache valid.
        boolean existed = map.containsKey(key);
        if (!existed) {
            bons$ioC49Bump();
        }
        Object result = original.call(map, key, mappingFunction);
        if (!existed) {
            bons$ioC49Bump();
        }
        return result;
    }

    @WrapOperation(
            method = "reset()V",
            at = @At(value = "INVOKE", target = "Ljava/util/Map;clear()V"),
            require = 1, allow = 1)
    private void bons$ioC49ClearLevels(Map<?, ?> map, Operation<Void> original) {
        // Clearing all level data is fenced the same way as the priority clear in tickLevel, so no
        // cached level data outlives a reset.
        bons$ioC49Bump();
        original.call(map);
        bons$ioC49Bump();
    }
}
