package bons.furious.patch.mutantmonsters_c49;

import bons.furious.mixin.mutantmonsters_c49.LevelEntityGetterAdapterAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mutant Monsters Spawn Limit Index: Mutant Monsters' spawn limits read the entities of the candidate's type from a per-type index instead of walking every entity of the level.
 * Off switch: the property bons_and_furious.mutantmonstersSpawnLimitIndex.
 */
public final class SpawnLimitIndex {
    /** ID in the Pure config file. */
    public static final String KEY = "mutantmonsters_spawn_limit_index";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Property bons_and_furious.mutantmonstersSpawnLimitIndex (off switch). Read per call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mutantmonstersSpawnLimitIndex", "true"));

    /** Property bons_and_furious.mutantmonstersSpawnLimitIndex.shadow: also run the stock scan, report count mismatches and return the stock result. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mutantmonstersSpawnLimitIndex.shadow");

    /** Stock scans compared in the shadow. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Comparisons that disagreed (details in the log). */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private SpawnLimitIndex() {
    }

    /** The level's entities for a spawn limit count: from the index when the level's entity getter carries one, otherwise the stock scan. */
    public static Iterable<?> entities(ServerLevel level, Entity entity, Operation<Iterable<?>> scanCall) {
        // The index is used only when the level's entity getter is the adapter and its visible
        // entities carry a type count. Any other level gets the stock scan.
        if (enabled && level.m_142646_() instanceof LevelEntityGetterAdapterAccessor adapter
                && adapter.bons$mutantVisibleEntities() instanceof TypeCountHolder typeCount) {
            // The result holds the candidate's type plus every entity kept apart, so it still has
            // to be filtered by type, as count does. It iterates the index's own sets, not a copy.
            Iterable<?> result = typeCount.bons$mutantTypeCount(true).query(entity.m_6095_(), typeCount.bons$mutantById());
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (Mutant Monsters' spawn limits count from a per-type index instead of walking every entity)", KEY);
            }
            // Both results are counted by the candidate's type, because the index also serves
            // kept-apart entities. The stock result is returned, so shadow mode never changes
            // spawn limits; only 20 mismatches are logged.
            if (SHADOW) {
                Iterable<?> stock = scanCall.call(level);
                long stockCount = count(stock, entity);
                long indexCount = count(result, entity);
                SHADOW_CHECKS.incrementAndGet();
                if (stockCount != indexCount && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: {} shadow mismatch for {}: stock counts {}, the index {}", KEY, entity.m_6095_(), stockCount, indexCount);
                }
                return stock;
            }
            return result;
        }
        return scanCall.call(level);
    }

    /** How many of the iterable's entities have the given entity's type. */
    @SuppressWarnings("unchecked")
    public static long count(Iterable<?> entities, Entity entity) {
        long count = 0;
        for (Entity e : (Iterable<Entity>) entities) {
            if (e.m_6095_() == entity.m_6095_()) {
                count++;
            }
        }
        return count;
    }
}
