package bons.furious.patch.subtleeffects_c49;

import einstein.subtle_effects.ticking.GeyserManager;
import einstein.subtle_effects.ticking.tickers.TickerManager;
import einstein.subtle_effects.ticking.tickers.geyser.GeyserType;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <code>subtleeffects_display_tick_state_plan</code> -- Subtle Effects' display tick reuses the
 * block state it has just sampled for a second read at the same position, and skips geyser checks
 * when no geyser type can spawn from the block or fluid at the position.
 */
public final class DisplayTickPlan {
    /**
     * Both plans in this package log under the same logger name.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private DisplayTickPlan() {}

    /**
     * Only the exact string "false", in any case, turns this off. Volatile, so a change made at
     * runtime is seen by every thread.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.subtleeffectsDisplayTickStatePlan", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.subtleeffectsDisplayTickStatePlan.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** States handed from capture to the same position's next read. */
    public static long reused;
    /** Geyser checks answered without finding a matching geyser type. */
    public static long geyserSkipped;

    /** One slot: the last captured state with its level, thread and position. */
    private static WeakReference<Object> capLevel = new WeakReference<>(null);
    private static Thread capThread;
    private static long capPos;
    private static BlockState capState;
    private static GeyserType[] types;

    /** Remembers the sampled state for the given level and position. */
    public static void capture(Object level, BlockPos pos, BlockState state) {
        if (!enabled) {
            // Dropping the slot means a state captured before a toggle cannot be handed out after
            // it is switched back on.
            capState = null;
            return;
        }
        // A new weak reference is made only when the level changes. The slot never keeps a level
        // from being unloaded.
        if (capLevel.get() != level) {
            capLevel = new WeakReference<>(level);
        }
        // Recorded so that a read on another thread never takes this thread's state.
        capThread = Thread.currentThread();
        capPos = pos.m_121878_();
        capState = state;
    }

    /**
     * The captured state when the same level, thread and position ask for it; {@code null}
     * otherwise. The slot is consumed on use.
     */
    public static BlockState reuse(Object level, BlockPos pos) {
        BlockState state = capState;
        // The null level check matters: a cleared weak reference returns null and would otherwise
        // match a null level.
        if (state == null || !enabled || level == null || level != capLevel.get()
                || capThread != Thread.currentThread() || pos.m_121878_() != capPos) {
            return null;
        }
        // Consumed, so one capture serves at most one read.
        capState = null;
        reused++;
        if (!announced) {
            announce();
        }
        return state;
    }

    /**
     * Whether no geyser type lists the block at {@code pos} or the block of its fluid state among
     * its spawnable blocks.
     */
    public static boolean noGeyser(Level level, BlockPos pos) {
        if (!enabled) {
            return false;
        }
        // Filled lazily from GeyserType.values(). Two threads racing here only compute the array
        // twice.
        GeyserType[] types = DisplayTickPlan.types;
        if (types == null) {
            types = GeyserType.values();
            DisplayTickPlan.types = types;
        }
        Block blockIn = level.m_8055_(pos).m_60734_();
        Block fluidBlock = level.m_6425_(pos).m_76188_().m_60734_();
        // If any type lists either block, a geyser may form. Returning false then keeps the stock
        // check.
        for (GeyserType type : types) {
            List<?> spawnable = (List<?>) type.spawnableBlocks.get();
            if (spawnable.contains(blockIn) || spawnable.contains(fluidBlock)) {
                return false;
            }
        }
        geyserSkipped++;
        if (!announced) {
            announce();
        }
        return true;
    }

    /** Counts geyser records in the active and inactive maps plus the ticker add queue. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int geyserRecords() {
        int count = 0;
        for (List<?> list : (Collection<List<?>>) (Collection) GeyserManager.ACTIVE_GEYSERS.values()) {
            count += list.size();
        }
        for (List<?> list : (Collection<List<?>>) (Collection) GeyserManager.INACTIVE_GEYSERS.values()) {
            count += list.size();
        }
        try {
            // The reflective field lookup is done once and then kept.
            if (addQueue == null) {
                Field field = TickerManager.class.getDeclaredField("ADD_QUEUE");
                field.setAccessible(true);
                addQueue = field;
            }
            // ADD_QUEUE is read as a static field, hence get(null).
            count += ((List<?>) addQueue.get(null)).size();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // An unreadable queue adds nothing to the count.
        }
        return count;
    }

    /** A shadowed fast path disagreed with the computation it elides; the first 20 are logged. */
    public static void shadowMismatch(String detail) {
        long mismatches = SHADOW_MISMATCHES.incrementAndGet();
        // The counter keeps counting past 20, but only the first 20 mismatches are logged.
        if (mismatches <= 20) {
            LOGGER.warn("Bons and Furious: subtleeffects_display_tick_state_plan shadow mismatch #{}: {}",
                    mismatches, detail);
        }
    }

    private static Field addQueue;

    private static volatile boolean announced;

    private static void announce() {
        announced = true;
        LOGGER.info("Bons and Furious: subtleeffects_display_tick_state_plan applies (Subtle Effects' display tick reuses the sampled block state and skips geyser checks that cannot match)");
    }
}
