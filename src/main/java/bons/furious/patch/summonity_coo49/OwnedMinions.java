package bons.furious.patch.summonity_coo49;

import com.fevzi.summonity.entity.SummonedMinion;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code summonity_owned_minions_tick_memo} -- an owner's minion list is searched once per tick and
 * reused for later calls in the same tick. A kept list is dropped when a minion joins or leaves the
 * level in that tick, or when the owner joins or leaves.
 */
public final class OwnedMinions {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.summonityOwnedMinionsTickMemo", "true"));
    public static final AtomicLong REUSES = new AtomicLong();
    public static final AtomicLong CHANGES = new AtomicLong();
    /**
     * Player keys are strong. An owner's entry leaves the map only on replacement or when that
     * player joins or leaves.
     */
    private static final Map<Player, Kept> KEPT = new ConcurrentHashMap<>();

    /** Game time of the latest minion join/leave -- {@code [0]} -- per level. Weak keys: unloading a level releases it. */
    private static final Map<ServerLevel, long[]> CHANGED = new WeakHashMap<>();

    private static volatile int listening; // 0 = not wired, 1 = listening, -1 = cannot subscribe
    private static volatile boolean announced;

    private OwnedMinions() {}

    private record Kept(ServerLevel level, long time, List<?> list) {}

    public static List<?> get(ServerLevel level, Player owner, Operation<List<?>> walk) {
        // Without the join/leave listeners, changes would go unseen, so the memo stays off and
        // every call walks.
        if (!enabled || level == null || owner == null || !listening()) {
            return walk.call(level, owner);
        }
        long now = level.m_46467_();
        Kept kept = KEPT.get(owner);
        // The list is walked again for a new tick, a different level, or a minion change recorded
        // in this tick.
        if (kept == null || kept.time != now || kept.level != level || changedNow(level, now)) {
            List<?> minions = walk.call(level, owner);
            // Checked again after the walk. Once a change is marked for this tick, no list is
            // kept, so later calls in the tick walk too.
            if (!changedNow(level, now)) {
                KEPT.put(owner, new Kept(level, now, minions));
            } else {
                // The minion set changed this tick; do not keep the list.
                KEPT.remove(owner);
            }
            return minions;
        }
        REUSES.incrementAndGet();
        if (!announced) {
            announce();
        }
        return kept.list;
    }

    private static boolean changedNow(ServerLevel level, long now) {
        // WeakHashMap is not thread-safe, so every access goes through this lock.
        synchronized (CHANGED) {
            long[] changed = CHANGED.get(level);
            return changed != null && changed[0] == now;
        }
    }

    private static boolean listening() {
        int state = listening;
        // The fast path reads only the volatile field. Only the unwired state enters the
        // synchronized register.
        return state != 0 ? state > 0 : register() > 0;
    }

    private static synchronized int register() {
        // This second check under the lock means the listeners are added at most once.
        if (listening != 0) {
            return listening;
        }
        try {
            // Highest priority, and cancelled events are received too, so every join and leave is seen.
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, EntityJoinLevelEvent.class,
                    event -> changed(event.getEntity(), event.getLevel()));
            MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, true, EntityLeaveLevelEvent.class,
                    event -> changed(event.getEntity(), event.getLevel()));
            listening = 1;
        } catch (Throwable error) {
            listening = -1;
            LOGGER.warn("Bons and Furious: summonity_owned_minions_tick_memo cannot listen to entity join / leave events ({}); getOwnedMinions runs as shipped", error.toString());
        }
        return listening;
    }

    /**
     * A minion entering or leaving a server level marks that level as changed at its current game
     * time; a player entering or leaving drops its kept list.
     */
    public static void changed(Entity entity, Object level) {
        // Only minions entering or leaving server levels mark a level as changed.
        if (entity instanceof SummonedMinion && level instanceof ServerLevel server) {
            long now = server.m_46467_();
            synchronized (CHANGED) {
                // The slot is created on a level's first change and then overwritten with the
                // latest game time.
                CHANGED.computeIfAbsent(server, k -> new long[1])[0] = now;
            }
            CHANGES.incrementAndGet();
        }
        if (entity instanceof Player owner) {
            KEPT.remove(owner);
        }
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: summonity_owned_minions_tick_memo applies (an owner's minion list is searched once per tick)");
    }

    /** Marks the memo as listening without registering event listeners. */
    public static void listeningForProof() {
        // No events are delivered in this state, so changes are seen only through direct calls to
        // changed.
        listening = 1;
    }
}
