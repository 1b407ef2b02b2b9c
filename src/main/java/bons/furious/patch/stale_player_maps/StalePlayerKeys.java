package bons.furious.patch.stale_player_maps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps players that left from staying as keys of per-player maps registered by mod patches.
 *
 * <p>ID maps get the joining player instance re-inserted as key on join, and lose a player that is
 * unloaded with its own departure on the server side. Identity maps lose a player when it leaves a
 * client level. A session end on the client clears all non-server maps.
 *
 * <p>A map whose handling throws once is marked failed and left as the mod keeps it from then on.
 */
public final class StalePlayerKeys {

    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public enum Kind {
        /** Keys matched by id: on join the key is replaced by the joining instance. */
        ID,
        /** Keys are player instances: purged outright when they leave. */
        IDENTITY
    }

    public enum Side {
        /** Map is written only on the server side. */
        SERVER,
        /** Map is written only on the client side. */
        CLIENT,
        /** Map is reached from both sides. */
        BOTH
    }

    /**
     * One registered map and the rules for cleaning it. Once failed is set, it is never reset.
     */
    public static final class Tracked {
        final String key, name;
        final Map<Object, Object> map;
        final Kind kind;
        final Side side;
        final Object lock;
        final BooleanSupplier enabled;
        /** Only kept for ID maps; null = not watched. */
        final BooleanSupplier inertRemote;
        volatile boolean failed;

        Tracked(String key, String name, Map<Object, Object> map, Kind kind, Side side, Object lock,
                BooleanSupplier enabled, BooleanSupplier inertRemote) {
            this.key = key; this.name = name; this.map = map; this.kind = kind;
            this.side = side; this.lock = lock; this.enabled = enabled; this.inertRemote = inertRemote;
        }

        /**
         * A failed map stays off even while its toggle is on.
         */
        boolean on() { return !failed && enabled.getAsBoolean(); }
        boolean inert() { return inertRemote != null && inertRemote.getAsBoolean(); }
        @Override public String toString() { return name; }
    }

    /**
     * CopyOnWriteArrayList lets track() add entries while event handlers loop over the list; each
     * loop sees a snapshot.
     */
    static final List<Tracked> TRACKED = new CopyOnWriteArrayList<>();
    /** Whether this JVM runs a dedicated server, resp. a client. */
    static volatile boolean dedicated = dist(true);
    /**
     * Both flags are false if FMLEnvironment cannot be read.
     */
    static volatile boolean client = dist(false);

    /** Counters. */
    public static final AtomicLong SWAPS = new AtomicLong();
    public static final AtomicLong PURGED = new AtomicLong();
    /** Ids of players that left the server, recorded while {@link UniqueDungeonsMaps#SHADOW} is set. */
    static final Set<Integer> RETIRED_SERVER_IDS = ConcurrentHashMap.newKeySet();

    /**
     * Keyed by config key, so maps that share a key produce one log line between them.
     */
    private static final Set<String> ANNOUNCED = ConcurrentHashMap.newKeySet();
    private static volatile boolean registered;

    private StalePlayerKeys() {}

    /** Register one map; a null map is ignored. */
    public static void track(String key, String name, Map<?, ?> map, Kind kind, Side side, Object lock,
            BooleanSupplier enabled) {
        track(key, name, map, kind, side, lock, enabled, null);
    }

    /** Full form: {@code inertRemote} is only kept for ID maps. */
    public static void track(String key, String name, Map<?, ?> map, Kind kind, Side side, Object lock,
            BooleanSupplier enabled, BooleanSupplier inertRemote) {
        if (map == null) return;
        // The cast is unchecked, so key and value types are not verified. inertRemote is dropped
        // for IDENTITY maps, so inert() is always false for them.
        TRACKED.add(new Tracked(key, name, (Map<Object, Object>) map, kind, side, lock, enabled,
                kind == Kind.ID ? inertRemote : null));
        register();
    }

    private static boolean dist(boolean server) {
        try {
            net.minecraftforge.api.distmarker.Dist d = FMLEnvironment.dist;
            return d != null && (server ? d.isDedicatedServer() : d.isClient());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * registered is set before the try, so a failed registration is never retried, and the later
     * track() calls add maps that no listener will see.
     */
    static synchronized void register() {
        if (registered) return;
        registered = true;
        try {
            // Join ignores cancelled events, while leave also handles cancelled ones. LOWEST
            // priority lets other handlers run first.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, StalePlayerKeys::onJoin);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, EntityLeaveLevelEvent.class, StalePlayerKeys::onLeave);
            // StalePlayerKeysClient refers to client classes, so it is touched only when running
            // as a client.
            if (client) StalePlayerKeysClient.register();
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: stale_player_map_purge could not register its listeners "
                    + "({}); the player maps stay as the mods keep them", t.toString());
        }
    }

    /** May this map be written for an event on the given side? */
    static boolean mayWrite(Tracked t, boolean clientSide) {
        // A BOTH map with a lock may be written from either side. Without a lock, a dedicated
        // server writes only on the server side, and a client writes only on the client side while
        // no integrated server runs.
        return switch (t.side) {
            case SERVER -> !clientSide;
            case CLIENT -> clientSide;
            case BOTH -> t.lock != null || (dedicated ? !clientSide
                    : (clientSide && !StalePlayerKeysClient.integratedServerRunning()));
        };
    }

    // ---- join: re-key id collisions ----------------------------------------------------------

    public static void onJoin(EntityJoinLevelEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        boolean clientSide = e.getLevel().m_5776_();
        for (Tracked t : TRACKED) {
            if (t.kind != Kind.ID || !t.on() || !mayWrite(t, clientSide)) continue;
            try {
                // A throw marks only this map as failed; the remaining maps are still handled.
                if (t.lock != null) synchronized (t.lock) { swap(t, p); } else { swap(t, p); }
            } catch (Throwable ex) {
                fail(t, ex);
            }
        }
    }

    static void swap(Tracked t, Player p) {
        Map<Object, Object> m = t.map;
        // If the map holds an equal key, remove then put stores the same value under p. A plain
        // put would keep the old key object.
        if (!m.containsKey(p)) return;
        m.put(p, m.remove(p)); // remove + put stores the joining instance as the key
        SWAPS.incrementAndGet();
        announce(t);
    }

    // ---- leave: purge orphans ----------------------------------------------------------------

    public static void onLeave(EntityLeaveLevelEvent e) {
        if (!(e.getEntity() instanceof Player p)) return;
        if (e.getLevel().m_5776_()) {
            // Client side: identity maps, and ID maps that have an inert-remote check, lose the leaving player.
            int localId = Integer.MIN_VALUE;
            boolean localIdKnown = false;
            for (Tracked t : TRACKED) {
                if (!t.on() || !mayWrite(t, true)) continue;
                // ID maps without an inert-remote check are never purged on the client.
                if (t.kind == Kind.ID && t.inertRemote == null) continue;
                try {
                    if (t.kind == Kind.ID) {
                        // ID maps are left alone while an integrated server runs or while not inert,
                        // and never lose the local player.
                        if (StalePlayerKeysClient.integratedServerRunning() || !t.inert()) continue;
                        if (!localIdKnown) { localId = StalePlayerKeysClient.localPlayerId(); localIdKnown = true; }
                        if (p.m_19879_() == localId) continue;
                    }
                    if (t.lock != null) synchronized (t.lock) { purge(t, p); } else { purge(t, p); }
                } catch (Throwable ex) {
                    fail(t, ex);
                }
            }
            return;
        }
        // Server side: only a player unloaded with its own departure counts as gone.
        if (p.m_146911_() != Entity.RemovalReason.UNLOADED_WITH_PLAYER) return;
        // Nothing in this class removes entries from this set.
        if (UniqueDungeonsMaps.SHADOW) RETIRED_SERVER_IDS.add(p.m_19879_());
        for (Tracked t : TRACKED) {
            if (t.kind != Kind.ID || !t.on() || !mayWrite(t, false)) continue;
            // This matters only for BOTH maps with a lock; they are not purged from an integrated
            // server.
            if (t.side == Side.BOTH && !dedicated) continue;
            try {
                if (t.lock != null) synchronized (t.lock) { purge(t, p); } else { purge(t, p); }
            } catch (Throwable ex) {
                fail(t, ex);
            }
        }
    }

    static void purge(Tracked t, Object eventPlayer) {
        // The check keeps PURGED and announce() unchanged when the player was never a key.
        if (!t.map.containsKey(eventPlayer)) return;
        t.map.remove(eventPlayer);
        PURGED.incrementAndGet();
        announce(t);
    }

    /**
     * Session end on the client: clears every map that is not server-side.
     */
    static void sessionEnded() {
        for (Tracked t : TRACKED) {
            // Everything except server-only, failed or disabled maps is cleared in full, ID maps
            // included.
            if (t.side == Side.SERVER || !t.on()) continue;
            try {
                int n;
                if (t.lock != null) {
                    synchronized (t.lock) { n = t.map.size(); t.map.clear(); }
                } else {
                    n = t.map.size(); t.map.clear();
                }
                // The size is taken before clearing, so an empty map neither counts nor logs.
                if (n > 0) { PURGED.addAndGet(n); announce(t); }
            } catch (Throwable ex) {
                fail(t, ex);
            }
        }
    }

    static void fail(Tracked t, Throwable ex) {
        // Only the first failure is logged. on() then skips the map for good.
        if (!t.failed) {
            t.failed = true;
            LOGGER.warn("Bons and Furious: {}: handling {} failed ({}); that map is left as the mod keeps it from now on",
                    t.key, t.name, ex.toString());
        }
    }

    static void announce(Tracked t) {
        if (ANNOUNCED.add(t.key)) {
            LOGGER.info("Bons and Furious: {} applies (player maps of {} no longer keep players that left; first: {})",
                    t.key, t.key.substring("stale_player_map_purge_".length()), t.name);
        }
    }

    /**
     * This returns the live registry list, not a copy.
     */
    public static List<Tracked> tracked() { return TRACKED; }
}
