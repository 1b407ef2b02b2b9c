/*
 * Five independent hooks into Undergarden mob logic. Each is gated by its own system-property
 * flag, read once at class load through flag, and each logs once through the shared synchronized
 * announce. gooGriefing and idleGriefing wrap the scintling goo griefing check, and idleGriefing
 * keeps its last attempt in per-entity ScintlingGooState. muncherAggressive post-filters a
 * muncher's aggressive value. repelSearch wraps the rotspawn repellent block search using
 * playerWithin, and staggeredTick offsets the tick count that the rotspawn's modulo-40 check
 * reads. The IdleGoo and RepelRadius holders read their bounded values from PureConfig.
 */
package bons.furious.patch.undergarden_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quiets repeated Undergarden checks:
 *
 * <ul>
 *   <li>{@link #gooServerOnly} — scintlings lay their goo trail on the server only.</li>
 *   <li>{@link #idleGoo} — a motionless scintling tries its goo at most once per
 *       {@link IdleGoo#N} ticks.</li>
 *   <li>{@link #muncherGriefing} — an aggressive muncher that collides horizontally asks the mob
 *       griefing rule before eating walls.</li>
 *   <li>{@link #repelRadius} — rotspawns search for repellents only with a player within
 *       {@link RepelRadius#R} blocks.</li>
 *   <li>{@link #repelStagger} — a per-entity phase spreads rotspawn repellent searches over the
 *       40-tick cycle.</li>
 * </ul>
 */
public final class UndergardenScans {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Each flip reverts one piece of the change when set to false. */
    public static volatile boolean gooServerOnly = flag("undergardenScintlingGooServerOnly");
    public static volatile boolean idleGoo = flag("undergardenScintlingIdleGooInterval");
    public static volatile boolean muncherGriefing = flag("undergardenMuncherMobGriefing");
    public static volatile boolean repelRadius = flag("undergardenRotspawnRepelPlayerRadius");
    public static volatile boolean repelStagger = flag("undergardenRotspawnRepelStagger");

    /**
     * Per-hook latches. They are read without a lock on the hot path and re-checked inside
     * synchronized announce, so each message is logged at most once.
     */
    private static volatile boolean announcedGoo;
    private static volatile boolean announcedIdle;
    private static volatile boolean announcedMuncher;
    private static volatile boolean announcedRadius;
    private static volatile boolean announcedStagger;

    private UndergardenScans() {
    }

    /**
     * Every key is prefixed with "bons_and_furious."; only the value "false" (any case) turns a
     * hook off, and unset means on.
     */
    private static boolean flag(final String key) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    /** An idle scintling tries its goo placement at most once per this many ticks. */
    public static final class IdleGoo {
        /**
         * Held in its own nested class, so PureConfig is read only when IdleGoo is first touched;
         * default 10, bounds 1 to 200. At 1, idleGriefing skips all throttling.
         */
        public static final int N = PureConfig.intValue("undergarden_scintling_idle_goo_interval", 10, 1, 200);
        private IdleGoo() {
        }
    }

    /** A rotspawn searches for a repellent only while a player is this near. */
    public static final class RepelRadius {
        /**
         * Default 48 blocks with bounds 1 to 256. playerWithin compares it squared, so 48 becomes
         * 2304 squared blocks.
         */
        public static final int R = PureConfig.intValue("undergarden_rotspawn_repel_player_radius", 48, 1, 256);
        private RepelRadius() {
        }
    }

    /** The goo griefing test answers false on the client, so the trail is laid on the server only. */
    public static boolean gooGriefing(final Level level, final Entity entity,
            final Operation<Boolean> original) {
        // Returning false means no goo is placed for this call, and the original is not invoked at
        // all on that side.
        if (gooServerOnly && level.m_5776_()) {
            if (!announcedGoo) announce(1);
            return false;
        }
        return original.call(level, entity);
    }

    /**
     * A scintling that has not moved since its last goo attempt tries again only once
     * {@link IdleGoo#N} ticks have passed; a negative tick difference also allows a new attempt.
     */
    public static boolean idleGriefing(final ScintlingGooState state, final Level level,
            final Entity entity, final Operation<Boolean> original) {
        // With N at 1 every tick would be allowed anyway, so the original runs without reading or
        // writing the entity's state.
        if (!idleGoo || IdleGoo.N <= 1) {
            return original.call(level, entity);
        }
        final double x = entity.m_20185_();
        final double y = entity.m_20186_();
        final double z = entity.m_20189_();
        final int tick = entity.f_19797_;
        // Positions are compared with exact double equality, so any movement at all counts as a
        // new spot; only a fully motionless scintling is throttled.
        if (state.bons$undergardenCoo49GooTried()
                && x == state.bons$undergardenCoo49GooX()
                && y == state.bons$undergardenCoo49GooY()
                && z == state.bons$undergardenCoo49GooZ()) {
            final int elapsed = tick - state.bons$undergardenCoo49GooTick();
            // Example with N 10 and a last attempt at tick 100 on the same spot: ticks 100 to 109
            // return false, and at tick 110 elapsed is 10, so a new attempt is recorded. A tick
            // below 100 gives a negative elapsed value and is also let through.
            if (elapsed >= 0 && elapsed < IdleGoo.N) {
                return false;
            }
        }
        // The attempt is recorded before the original runs, so the interval counts from this try
        // whether or not goo ends up being placed.
        state.bons$undergardenCoo49GooAttempt(x, y, z, tick);
        if (!announcedIdle) announce(2);
        return original.call(level, entity);
    }

    /**
     * An aggressive muncher that collides horizontally stays aggressive only if the mob griefing
     * rule allows it.
     */
    public static boolean muncherAggressive(final boolean aggressive, final Entity entity) {
        // Only a value that is already true with f_19862_ set is re-examined; this hook can turn
        // aggression off but never on.
        if (!muncherGriefing || !aggressive || !entity.f_19862_) {
            return aggressive;
        }
        if (!announcedMuncher) announce(3);
        // Forge's mob griefing event answer, for this entity in its own level, becomes the
        // aggressive value.
        return ForgeEventFactory.getMobGriefingEvent(entity.m_9236_(), entity);
    }

    /**
     * The rotspawn repellent search, skipped outright while no player is within
     * {@link RepelRadius#R} blocks.
     */
    public static Optional<BlockPos> repelSearch(final Entity entity, final BlockPos guest,
            final int horizontal, final int vertical, final Predicate<BlockPos> accept,
            final Operation<Optional<BlockPos>> original) {
        // The entity is used only for the distance test; the original search gets exactly the
        // arguments it was given.
        if (!repelRadius || playerWithin(entity, RepelRadius.R)) {
            return original.call(guest, horizontal, vertical, accept);
        }
        if (!announcedRadius) announce(4);
        // An empty result tells the caller that no repellent was found.
        return Optional.empty();
    }

    /** Whether any player in the entity's level is within {@code radius} blocks of it. */
    public static boolean playerWithin(final Entity entity, final int radius) {
        // Computed in double, then compared with m_20280_ against each player; a radius of 48
        // gives 2304.
        final double range = (double) radius * radius;
        final List<? extends Player> players = entity.m_9236_().m_6907_();
        // Returns on the first player in range. An empty player list gives false, which makes
        // repelSearch skip the search.
        for (int i = 0, n = players.size(); i < n; i++) {
            if (players.get(i).m_20280_(entity) <= range) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spreads a rotspawn's %40 repellent search over the cycle: a phase of 0-39 ticks derived from
     * the entity id is added to the tick count.
     */
    public static int staggeredTick(final int tickCount, final Entity entity) {
        if (!repelStagger) {
            return tickCount;
        }
        if (!announcedStagger) announce(5);
        // Example: entity id 7 gives 217, and floorMod 40 gives a phase of 17. floorMod keeps the
        // phase in 0 to 39 even when the product is negative or overflows, and because 31 and 40
        // share no factor, 40 consecutive ids get 40 distinct phases.
        return tickCount + Math.floorMod(entity.m_19879_() * 31, 40);
    }

    /**
     * Being synchronized and re-checking the latch keeps each message to one line across threads;
     * any flip outside 1 to 4 is treated as the stagger message.
     */
    private static synchronized void announce(final int flip) {
        switch (flip) {
            case 1:
                if (announcedGoo) return;
                announcedGoo = true;
                LOGGER.info("Bons and Furious: undergarden_scintling_goo_server_only: scintlings lay their goo trail on the server only");
                break;
            case 2:
                if (announcedIdle) return;
                announcedIdle = true;
                LOGGER.info("Bons and Furious: undergarden_scintling_idle_goo_interval: a motionless scintling tries its goo every {} ticks", IdleGoo.N);
                break;
            case 3:
                if (announcedMuncher) return;
                announcedMuncher = true;
                LOGGER.info("Bons and Furious: undergarden_muncher_mob_griefing: munchers ask the mob griefing rule before eating walls");
                break;
            case 4:
                if (announcedRadius) return;
                announcedRadius = true;
                LOGGER.info("Bons and Furious: undergarden_rotspawn_repel_player_radius: rotspawns search for repellents only with a player within {} blocks", RepelRadius.R);
                break;
            default:
                if (announcedStagger) return;
                announcedStagger = true;
                LOGGER.info("Bons and Furious: undergarden_rotspawn_repel_stagger: rotspawn repellent searches are spread over the 40-tick cycle");
                break;
        }
    }
}
