/*
 * Hooks for three Cosmic Horizons operations, each handed the original call as an Operation it may
 * run or leave out: assigning the datapack list, syncing the world variables, and initialising a
 * dimension. assign must run first, because it resets and sets the static mode and before snapshot
 * that the following sync and init read, and init puts mode back to 0. Only an assignment of a
 * non-empty list equal to the one held, while a server is running, qualifies; the first three per
 * server are run and compared, and later ones are skipped. nobodyThere stands apart and only reads
 * a level's player list.
 */
package bons.furious.patch.cosmichorizons_start;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.concurrent.atomic.LongAdder;

import net.lointain.cosmos.network.CosmosModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;

/**
 * Cuts work Cosmic Horizons does while a server starts: variable syncs for a dimension nobody is in
 * are left out, and a dimension's initialisation is left out when its datapack data is unchanged.
 *
 * <p>The second is checked on a few canary runs per server: the initialisation is run anyway and the
 * saved variables before and after are compared; any difference switches the skip off for the rest of
 * the session.</p>
 */
public final class CosmosStart {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Switched by a system property; defaults on. */
    public static final boolean ACTIVE = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.cosmosStart", "true"));

    /** Never skip an initialisation; run and compare every eligible one instead. */
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.cosmosStart.verify");

    /** Count the initialisations left out and the syncs held back, and summarise when the JVM stops. */
    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.cosmosStart.metrics");

    /** Every sync held back because nobody is standing in the dimension. */
    public static final LongAdder SYNC_SKIPPED = new LongAdder();
    /** Every sync actually sent: someone is there. */
    public static final LongAdder SYNC_SENT = new LongAdder();
    /** Every initialisation left out because the data had not changed. */
    public static final LongAdder INIT_SKIPPED = new LongAdder();
    /** Every initialisation run. */
    public static final LongAdder INIT_RUN = new LongAdder();
    /** Every checked initialisation compared with the state before it. */
    public static final LongAdder COMPARED = new LongAdder();
    /** Every comparison that found a difference. */
    public static final LongAdder MISMATCHED = new LongAdder();

    static {
        // The hook is registered only with METRICS on; COMPARED and MISMATCHED are still counted
        // otherwise, because init increments them unconditionally, but they are never printed.
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(
                    () -> System.out.println("Bons and Furious Cosmic Horizons start: syncs without a receiver left out "
                            + SYNC_SKIPPED.sum() + ", syncs sent " + SYNC_SENT.sum()
                            + ", unchanged initialisations left out " + INIT_SKIPPED.sum()
                            + ", initialisations run " + INIT_RUN.sum()
                            + ", compared " + COMPARED.sum() + ", differences " + MISMATCHED.sum()),
                    "Bons and Furious Cosmic Horizons summary"));
        }
    }

    // What assign decided for the following sync and init.
    private static int mode;            // 0 untouched, 1 initialisation left out, 2 initialisation checked
    private static CompoundTag before;  // the saved variables taken before a checked initialisation

    // Sticky for the session: the skip has already been caught out once.
    private static volatile boolean reloadOff;

    // The server the canary runs were counted for, and how many are left.
    private static WeakReference<MinecraftServer> canaryServer = new WeakReference<MinecraftServer>(null);
    /**
     * Zero until starting sees a server, then set to 3; assign takes one off for each checked run.
     */
    private static int canaryLeft = 0;

    private CosmosStart() {
    }

    /**
     * Whether nobody is standing in the given server level, in which case its sync has no receiver.
     */
    public static boolean nobodyThere(LevelAccessor level) {
        // With the switch off, or for a level that is not a ServerLevel, the sync is always sent.
        if (!ACTIVE) return false;
        if (!(level instanceof ServerLevel serverLevel)) return false;
        try {
            MinecraftServer server = serverLevel.m_7654_();
            if (server == null) return false;
            ResourceKey here = serverLevel.m_46472_();
            // Returns false at the first player whose key is the same reference as here; one such
            // player is enough to send.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player.m_9236_().m_46472_() == here) {
                    if (METRICS) SYNC_SENT.increment();
                    return false;
                }
            }
            if (METRICS) SYNC_SKIPPED.increment();
            return true;
        } catch (ConcurrentModificationException e) {
            // The player list changed while it was being read: send as usual.
            return false;
        }
    }

    /**
     * Whether a server is running and not yet stopped; a new server resets the canary count.
     */
    private static boolean starting() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // No current server, or one for which m_129920_ is true, never qualifies for a skip and
        // leaves the canary count alone.
        if (server == null || server.m_129920_()) return false;
        // The server is held weakly, so a different server instance, or the old one once
        // collected, restarts the count at three canary runs.
        if (server != canaryServer.get()) {
            canaryServer = new WeakReference<MinecraftServer>(server);
            canaryLeft = 3;
        }
        return true;
    }

    /**
     * Assigning the datapack list. When it equals the one already held, the assignment and the
     * following initialisation are left out, except for the canary runs, which are checked instead.
     */
    public static void assign(CosmosModVariables.WorldVariables variables, ListTag incoming, Operation<Void> original) {
        // Cleared on every call so that a decision left from an earlier assignment never carries
        // over to this one's sync and init.
        mode = 0;
        before = null;
        ListTag held = variables.datapack;
        // starting() is evaluated last, so the canary count is touched only when the lists already
        // match; for example, held [a, b] with incoming [a, b] on a running server qualifies,
        // while an empty held list never does.
        if (ACTIVE && !reloadOff && held != null && !held.isEmpty() && held.equals(incoming) && starting()) {
            // With canaryLeft at 3, the first three equal assignments are checked (3, 2, 1, then
            // 0) and the fourth is skipped; VERIFY keeps every one on the checked path and lets
            // canaryLeft go negative.
            if (!VERIFY && canaryLeft <= 0) {
                mode = 1;
                if (METRICS) INIT_SKIPPED.increment();
                // Returning without calling original leaves variables.datapack as it was, which
                // already equals incoming.
                return;
            }
            canaryLeft--;
            // Snapshot of the saved variables to compare with after the initialisation.
            before = variables.m_7176_(new CompoundTag());
            mode = 2;
        }
        original.call(variables, incoming);
    }

    /**
     * Syncing the variables; left out together with a skipped initialisation.
     */
    public static void sync(CosmosModVariables.WorldVariables variables, LevelAccessor level, Operation<Void> original) {
        // Only mode 1 suppresses the sync, so a checked run still syncs; mode is not reset here,
        // which leaves it for init to read.
        if (mode != 1) original.call(variables, level);
    }

    /**
     * Initialising a dimension: left out when assign decided so, otherwise run, and on a checked run
     * the saved variables are compared with those before it.
     */
    public static void init(LevelAccessor level, Operation<Void> original) {
        // mode is read and reset first, so each decision applies to at most one init, even when
        // init returns early.
        int was = mode;
        mode = 0;
        if (was == 1) return;
        original.call(level);
        if (METRICS) INIT_RUN.increment();
        if (was != 2) return;
        CompoundTag snapshot = before;
        before = null;
        // The after-state is read through WorldVariables.get(level) and compared by CompoundTag
        // equality, so any changed, added or removed entry counts as a difference.
        CompoundTag after = CosmosModVariables.WorldVariables.get(level).m_7176_(new CompoundTag());
        COMPARED.increment();
        if (!after.equals(snapshot)) {
            MISMATCHED.increment();
            // Once set, reloadOff makes assign's condition fail for the rest of the JVM's run, so
            // every later assignment and initialisation runs in full.
            reloadOff = true;
            LOGGER.warn("Bons and Furious: cosmichorizons_reload_unchanged_skip switched off for this session: initialising a dimension again from equal data changed its saved variables");
        }
    }
}
