package bons.furious.patch.oddaccessories_coo49;

import java.util.List;

import net.minecraftforge.registries.ForgeRegistries;
import net.oddaccessories.configuration.ConfigConfiguration;

/**
 * Keeps Odd Accessories' bag reward pool: the list the reward stream collects into is
 * returned again for as long as the item registry, the curios config and the blacklist
 * it was built from are unchanged.
 */
public final class OddBagPool {

    /**
     * One logger name is shared by every patch in this package, so their messages appear under one
     * source.
     */
    private static final org.apache.logging.log4j.Logger LOGGER =
            org.apache.logging.log4j.LogManager.getLogger("Bons and Furious");

    /**
     * On unless the property is exactly "false", in any case; any other value leaves the memo on.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.oddaccessoriesBagRewardPoolMemo", "true"));

    // Shadow soak: on a memo hit build the pool from the stream as well, compare, and
    // return the freshly built list. A mismatch means an input of the pool escaped the snapshot.
    public static final boolean SHADOW =
            java.lang.Boolean.getBoolean("bons_and_furious.oddaccessoriesBagRewardPoolMemo.shadow");
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES = new java.util.concurrent.atomic.AtomicLong();
    /** How many calls built the pool, and how many the memo answered. */
    public static final java.util.concurrent.atomic.AtomicLong BUILT = new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong KEPT = new java.util.concurrent.atomic.AtomicLong();

    private OddBagPool() {}

    private static final java.util.concurrent.atomic.AtomicInteger GENERATION = new java.util.concurrent.atomic.AtomicInteger();
    private static final Object LOCK = new Object();
    /**
     * Once it is 1 or -1 it never changes, so a failed registration is never retried and the memo
     * stays off.
     */
    private static volatile int listening;   // 0 unknown, 1 listening, -1 cannot

    private static volatile Kept kept;

    // The inputs which decide the pool, and the pool built from them.
    private record Kept(int generation, int registrySize, boolean loaded, Object disabledIds,
                        List<?> blacklist, Object[] blacklistCopy, List<?> pool) {}

    /** Invalidates the kept pool whenever the registry ids are remapped. */
    public static void registriesRebuilt() {
        // The kept pool's generation no longer matches, so the next call rebuilds it.
        GENERATION.incrementAndGet();
    }

    private static boolean listening() {
        final int known = listening;
        // Fast path once decided; only the first callers take the lock.
        if (known != 0) {
            return known > 0;
        }
        synchronized (LOCK) {
            if (listening == 0) {
                // Registered once; without the listener the pool could not be invalidated,
                // so the memo stays off.
                try {
                    // HIGHEST priority with cancelled events received, so a rebuild is noticed
                    // even when another listener cancels the event.
                    net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(
                            net.minecraftforge.eventbus.api.EventPriority.HIGHEST, true,
                            net.minecraftforge.registries.IdMappingEvent.class, event -> registriesRebuilt());
                    listening = 1;
                } catch (Throwable t) {
                    listening = -1;
                    LOGGER.warn("Bons and Furious: oddaccessories_bag_reward_pool_memo cannot listen for"
                            + " registry rebuilds ({}); Odd Accessories' bag pool is built as shipped", t.toString());
                }
            }
            return listening > 0;
        }
    }

    /**
     * Wraps the collection of the reward stream into the pool; {@code blacklist} is the
     * list the stream is filtered by. While nothing that decides the pool has changed,
     * the kept pool is returned and the stream is left unused.
     */
    @SuppressWarnings("unchecked")
    public static List pool(java.util.stream.Stream stream, List blacklist,
                            com.llamalad7.mixinextras.injector.wrapoperation.Operation<List> original) {
        // Without a blacklist there is nothing to key on, so the pool is built as shipped.
        if (!enabled || blacklist == null || !listening()) {
            return original.call(stream);
        }

        final int generation = GENERATION.get();
        // A change in the item count rebuilds the pool; a remap that keeps the count relies on the
        // generation.
        final int registrySize = ForgeRegistries.ITEMS.getEntries().size();
        final boolean loaded = ConfigConfiguration.SPEC.isLoaded();
        // Compared by reference below, so only a different object counts as a change.
        final Object disabledIds = loaded ? ConfigConfiguration.DISABLEDCURIOS.get() : null;

        final Kept prior = kept;
        // The blacklist must be the same list and still hold the same elements in order, because
        // it can be edited in place after the pool was built.
        if (prior != null && prior.generation == generation && prior.registrySize == registrySize
                && prior.loaded == loaded && prior.disabledIds == disabledIds
                && prior.blacklist == blacklist && sameContents(prior.blacklistCopy, blacklist)) {
            if (SHADOW) {
                // Shadow hits are counted as checks, not in KEPT.
                return shadow(stream, original, prior.pool);
            }
            KEPT.incrementAndGet();
            if (!announced) announce();
            // Every hit returns the same list object, so all callers share it.
            return prior.pool;
        }

        // The stream is consumed only on a build or in shadow mode; on a plain hit it is left
        // unused.
        final List built = original.call(stream);
        BUILT.incrementAndGet();
        // The copy of the blacklist is taken now, so later in-place edits show up as a mismatch.
        // Concurrent builds each store a complete Kept, and the last write wins.
        kept = new Kept(generation, registrySize, loaded, disabledIds,
                blacklist, blacklist.toArray(), built);
        return built;
    }

    /** Elementwise equality against the copy taken when the pool was built. */
    private static boolean sameContents(Object[] captured, List<?> now) {
        if (captured.length != now.size()) return false;
        for (int i = 0; i < captured.length; i++) {
            final Object a = captured[i];
            final Object b = now.get(i);
            // Null-safe: two nulls match, and otherwise equals decides.
            if (a != b && !(a != null && a.equals(b))) return false;
        }
        return true;
    }

    private static List shadow(java.util.stream.Stream stream,
                               com.llamalad7.mixinextras.injector.wrapoperation.Operation<List> original,
                               List<?> kept) {
        final List fresh = original.call(stream);
        SHADOW_CHECKS.incrementAndGet();
        boolean same = fresh.size() == kept.size();
        // Elements are compared by identity, so equal but distinct objects count as a mismatch.
        for (int i = 0; same && i < kept.size(); i++) same = fresh.get(i) == kept.get(i);
        // Only the first 20 mismatches are logged; the counter keeps counting all of them.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: oddaccessories_bag_reward_pool_memo shadow mismatch: kept {} items, the stream built {}",
                    kept.size(), fresh.size());
        }
        return fresh;
    }

    private static volatile boolean announced;

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: oddaccessories_bag_reward_pool_memo applies (Odd Accessories'"
                + " bag reward pool is kept until the item registry or its config changes)");
    }
}
