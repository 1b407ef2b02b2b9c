package bons.furious.patch.touchnmotion_c49;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * touchnmotion_pose_block_memo - Touch'n Motion's probes read each block at most once per
 * frame.
 *
 * <p>The memo lives for one frame on one level: {@link TnmFrame#frame} is the epoch, and
 * {@link #begin} drops everything the first time the level or the frame differ. No other
 * eviction is needed, because no entry survives that.
 *
 * <p>A cell's block state, collision shape and outline shape are kept once asked for. Shadow
 * mode ({@code bons_and_furious.touchnmotionPoseBlockMemo.shadow=true}) re-asks the world on
 * every hit and compares: states by reference, shapes by reference or as equal shapes. A
 * divergence is logged with both values and the fresh answer replaces the memo's.
 *
 * <p>Counters: {@link #reads} (first reads of a cell) and {@link #reused} (reads the memo
 * answered instead).
 */
public final class TnmMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.touchnmotionPoseBlockMemo", "true"));
    /** Shadow verifier: re-asks the world on every hit and reports divergence. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.touchnmotionPoseBlockMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Plain fields with no locking; the totals are approximate under concurrent use.
     */
    public static long reads;
    public static long reused;

    /**
     * Everything the memo holds about one cell. The shapes are filled on first use, so a cell
     * that is only ever asked for its state never pays a shape build.
     *
     * <p>{@code collision} is kept together with the {@code owner} context it was built for,
     * and is rebuilt when a different context asks.
     */
    static final class Entry {
        BlockState state;
        CollisionContext owner;
        VoxelShape collision;
        VoxelShape outline;
    }

    private static final Long2ObjectOpenHashMap<Entry> MAP = new Long2ObjectOpenHashMap<>();
    private static Level level;
    private static int frame;
    private static volatile boolean announced;

    private TnmMemo() {
    }

    /** Opens a frame on a level: a different level or frame empties the memo. */
    static void begin(Level level) {
        int frame = TnmFrame.frame;
        // Both the level and the frame are compared by identity or value. Any change empties the
        // memo before the new pair is stored.
        if (level != TnmMemo.level || frame != TnmMemo.frame) {
            clear();
            TnmMemo.level = level;
            TnmMemo.frame = frame;
            if (!announced) {
                announce();
            }
        }
    }

    /** The entry for a cell, created by one {@code getBlockState}. */
    static Entry entry(Level level, BlockPos pos) {
        // Cells are keyed by the position's packed long, so equal positions share one entry.
        long key = pos.m_121878_();
        Entry e = MAP.get(key);
        if (e == null) {
            // Only the state is read here; the shapes are built later, on first ask.
            BlockState state = level.m_8055_(pos);
            e = new Entry();
            e.state = state;
            MAP.put(key, e);
            reads++;
            return e;
        }
        reused++;
        if (SHADOW) {
            BlockState now = level.m_8055_(pos);
            // check returns true on a mismatch.
            if (check(now == e.state, "state", pos, e.state, now)) {
                // A diverged cell must not keep serving the stale build.
                e.state = now;
                // With owner cleared, the next collision() call with a non-null context rebuilds
                // for the new state.
                e.owner = null;
                e.outline = null;
            }
        }
        return e;
    }

    /** The cell's collision shape for a context, reused while the same context asks again. */
    static VoxelShape collision(Entry e, Level level, BlockPos pos, CollisionContext ctx) {
        // Contexts are compared by reference. Alternating between two contexts rebuilds on every
        // call, because only the last owner's shape is kept.
        if (e.owner != ctx) {
            VoxelShape shape = ClipContext.Block.COLLIDER.m_7544_(e.state, level, pos, ctx);
            e.collision = shape;
            e.owner = ctx;
            return shape;
        }
        reused++;
        if (SHADOW) {
            VoxelShape shape = ClipContext.Block.COLLIDER.m_7544_(e.state, level, pos, ctx);
            if (check(same(shape, e.collision), "collision shape", pos, e.collision, shape)) {
                e.collision = shape;
            }
        }
        return e.collision;
    }

    /**
     * Replacement for {@code level.getBlockState(pos)} at the Touch'n Motion probe call sites.
     */
    public static BlockState state(Level level, BlockPos pos) {
        // Never inserts: it answers only cells already entered for this level and frame, and asks
        // the world otherwise.
        if (enabled && level == TnmMemo.level && frame == TnmFrame.frame && TnmFrame.here()) {
            Entry e = MAP.get(pos.m_121878_());
            if (e != null) {
                reused++;
                if (SHADOW) {
                    BlockState now = level.m_8055_(pos);
                    // The fresh state is returned but not written back to the entry.
                    if (check(now == e.state, "state", pos, e.state, now)) return now;
                }
                return e.state;
            }
        }
        return level.m_8055_(pos);
    }

    /** Replacement for {@code state.getShape(level, pos)}. */
    public static VoxelShape outline(BlockState state, BlockGetter level, BlockPos pos) {
        if (!enabled || level != TnmMemo.level || frame != TnmFrame.frame
                || !TnmFrame.here()) {
            return state.m_60808_(level, pos);
        }
        Entry e = MAP.get(pos.m_121878_());
        // If the caller's state is not the memo's state, the shape is built uncached, so a stored
        // outline always belongs to e.state.
        if (e == null || e.state != state) return state.m_60808_(level, pos);
        VoxelShape shape = e.outline;
        if (shape == null) {
            shape = state.m_60808_(level, pos);
            e.outline = shape;
            return shape;
        }
        reused++;
        if (SHADOW) {
            VoxelShape now = state.m_60808_(level, pos);
            if (check(same(now, shape), "outline shape", pos, shape, now)) {
                shape = now;
                e.outline = shape;
            }
        }
        return shape;
    }

    /** Same reference, or two shapes whose join under {@code f_82687_} is empty. */
    static boolean same(VoxelShape a, VoxelShape b) {
        // Two nulls count as the same; one null does not.
        return a == b || a != null && b != null && !Shapes.m_83157_(a, b, BooleanOp.f_82687_);
    }

    private static boolean check(boolean equal, String what, BlockPos pos, Object was,
                                 Object now) {
        SHADOW_CHECKS.incrementAndGet();
        if (equal) return false;
        long n = SHADOW_MISMATCHES.incrementAndGet();
        // Only the first 20 mismatches are logged; the counter keeps counting.
        if (n <= 20) {
            LOGGER.warn("Bons and Furious: touchnmotion_pose_block_memo shadow mismatch #{}: {}"
                            + " at {} was {} in the memo, {} now",
                    n, what, pos, was, now);
        }
        return true;
    }

    /** Forget everything, including the level. */
    static void release() {
        // With level null, the next begin on any level clears and re-opens.
        clear();
        level = null;
    }

    private static void clear() {
        if (MAP.isEmpty()) return;
        // Only a map that grew past 1024 cells is trimmed back; a smaller one keeps its table.
        boolean large = MAP.size() > 1024;
        MAP.clear();
        if (large) MAP.trim(256);
    }

    /**
     * Synchronized with a second check, so concurrent begins log one line.
     */
    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: touchnmotion_pose_block_memo applies (Touch'n "
                + "Motion's probes read each block once per frame){}",
                SHADOW ? " - shadow verification on" : "");
    }
}
