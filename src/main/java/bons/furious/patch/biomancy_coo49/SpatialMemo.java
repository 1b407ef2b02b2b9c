package bons.furious.patch.biomancy_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The state the {@code biomancy_spatial_query_memo} mixins share: each dimension's computed key, and the
 * last spatial storage object together with its server.
 */
public final class SpatialMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Default on; when off every call goes through to the operation. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.biomancySpatialQueryMemo", "true"));
    /**
     * Recompute the key at every call and check that it matches the kept one. A mismatch is logged and the
     * kept key wins.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.biomancySpatialQueryMemo.shadow");

    /** Shadow checks performed and how many disagreed. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Dimension location (by identity) to its computed key; replaced by a copy on write so reads take no lock. */
    private static volatile Map<ResourceLocation, String> keys = new IdentityHashMap<>();

    /** The last remembered storage and the server it belongs to, both weakly held. */
    private static volatile Store store;

    private static volatile boolean announced;

    /**
     * Both held weakly so the memo keeps neither the server nor the storage alive once they are
     * dropped elsewhere.
     */
    private record Store(WeakReference<MinecraftServer> server, WeakReference<Object> storage) {}

    private SpatialMemo() {}

    /** The key for {@code dimension}, computed once through {@code fresh} and then reused. */
    public static String levelKey(ResourceLocation dimension, Operation<String> fresh) {
        if (!enabled) return fresh.call(dimension);

        String stored = keys.get(dimension);
        // Computed outside the lock; concurrent first callers may each compute, and keep() keeps
        // whichever arrives first.
        if (stored == null) return keep(dimension, fresh.call(dimension));
        if (SHADOW) shadow(dimension, stored, fresh);
        return stored;
    }

    private static synchronized String keep(ResourceLocation dimension, String computed) {
        Map<ResourceLocation, String> have = keys;
        String raced = have.get(dimension);
        // Return the key already kept so every caller sees the same string for a dimension.
        if (raced != null) return raced;

        // The published map is never mutated; a new copy is swapped in through the volatile field
        // so lock-free readers see a whole map.
        Map<ResourceLocation, String> copy = new IdentityHashMap<>(have);
        copy.put(dimension, computed);
        keys = copy;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: biomancy_spatial_query_memo: Biomancy's spatial queries reuse each dimension's key");
        }
        return computed;
    }

    private static void shadow(ResourceLocation dimension, String stored, Operation<String> fresh) {
        SHADOW_CHECKS.incrementAndGet();
        String now = fresh.call(dimension);
        // Unlike the weapon and biome checks, keys are compared by value, so an equal string built
        // anew is not a mismatch.
        if (!now.equals(stored)) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            if (mismatches <= 20) {
                LOGGER.warn("Bons and Furious: biomancy_spatial_query_memo shadow mismatch #{}: kept '{}', built '{}'",
                        mismatches, stored, now);
            }
        }
    }

    /** The remembered storage if it belongs to {@code level}'s server, else {@code null}. */
    public static Object storage(ServerLevel level) {
        if (!enabled) return null;
        Store s = store;
        if (s == null) return null;
        MinecraftServer server = level.m_7654_();
        // A collected server reference reads as null and never equals a live server, so a stale
        // store yields null.
        if (server == null || s.server().get() != server) return null;
        // Still null if the storage itself has been collected.
        return s.storage().get();
    }

    /** Remembers {@code storage} for {@code level}'s server, replacing whatever was remembered before. */
    public static void remember(ServerLevel level, Object storage) {
        if (!enabled || storage == null) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        Store s = store;
        // The same server and storage already held: keep the existing record rather than allocate
        // a new one.
        if (s != null && s.server().get() == server && s.storage().get() == storage) return;
        store = new Store(new WeakReference<>(server), new WeakReference<>(storage));
    }

    /** Drops the remembered storage if it is {@code storage}; no-op otherwise. */
    public static void forget(Object storage) {
        Store s = store;
        // Compared by identity; passing null clears the store only when its storage has been
        // collected.
        if (s != null && s.storage().get() == storage) store = null;
    }
}
