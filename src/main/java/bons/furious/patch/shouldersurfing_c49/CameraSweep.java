package bons.furious.patch.shouldersurfing_c49;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.client.world.phys.BlockCollisionPredicate;
import com.github.exopandora.shouldersurfing.api.client.world.phys.IObjectPicker;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Camera;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * Prefilter for Shoulder Surfing's camera traces. Before the camera offset is traced, the box spanned by the
 * camera, the offset camera and the zoom leg is scanned for blocks that could be hit. If there are none, the
 * offset is answered directly; otherwise the blocks found are remembered and only traces whose own box contains
 * one of them are run, the others are answered with a miss.
 *
 * <p>When a plan's skipped traces do not make up for its scan, the guard pauses for a number of calls that
 * doubles up to {@link #MAX_PAUSE}; a plan that pays resets the pause length.
 */
public final class CameraSweep {

    private CameraSweep() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switched by the system property {@code bons_and_furious.shouldersurfingCameraSweepPrefilter}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingCameraSweepPrefilter", "true"));

    /**
     * Shadow mode: {@link #plan} never answers and {@link #clip} always traces, but the traces the guard would
     * have skipped are counted in {@link #SHADOW_CHECKS}, and those that hit something in
     * {@link #SHADOW_MISMATCHES}.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.shouldersurfingCameraSweepPrefilter.shadow");

    /** Guarded calls, calls answered without a trace, and traces skipped as misses. */
    public static long calls, answered, skippedTraces;

    /** Shadow mode's counters: traces the guard would have skipped, and those among them that hit something. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Calls the guard could not plan for, so the traces ran as usual. */
    public static long plainCalls;

    /** Calls that arrived during a pause. */
    public static long pausedCalls;

    /** Slack against floating-point disagreement about whether a block lies inside the box. */
    static final double MARGIN = 1.0e-3;

    /** Largest box side the guard scans. */
    static final double MAX_SPAN = 512.0;

    /** Largest block count the guard scans. */
    static final long MAX_CELLS = 32768;

    /** Most blocks a plan remembers; finding more gives the plan up. */
    static final int MAX_KEPT = 16;

    /** Skipped traces a plan has to earn for the pause length to reset. */
    static final int PAYS = 8;

    /** Longest pause, in calls. */
    static final int MAX_PAUSE = 32;

    /** {@code true} after a plan that kept blocks, until the next plan settles it. */
    private static boolean planned;

    /** {@link #skippedTraces} when the current plan was made. */
    private static long skippedAtPlan;

    /** Calls left to rest, and what the next pause rests for. */
    private static int pauseLeft;
    /**
     * The first pause lasts one call.
     */
    private static int pauseNext = 1;

    /** The answer for a skipped trace; shared, never mutated. */
    private static final BlockHitResult MISS =
            BlockHitResult.m_82426_(Vec3.f_82478_, Direction.UP, BlockPos.f_121853_);

    /** The only thread whose planning this guard trusts: the first one to call {@link #plan}. */
    private static volatile Thread planThread;

    /** Blocks remembered by the current plan, or {@code -1} when there is no plan. */
    private static int kept = -1;
    /**
     * Parallel coordinates. Only indices below kept belong to the current plan.
     */
    private static final int[] KX = new int[MAX_KEPT];
    private static final int[] KY = new int[MAX_KEPT];
    private static final int[] KZ = new int[MAX_KEPT];

    private static volatile boolean announced;

    /**
     * Returns the camera offset when no block can be hit, or {@code null} when the caller has to trace as usual.
     */
    public static Vec3 plan(Camera camera, Entity entity, BlockGetter level, Vec3 viewVector, BlockCollisionPredicate predicate) {
        // The first thread to get here becomes the plan thread for good, and the lock makes two
        // first callers agree on one. The counters and plan state are plain fields that only this
        // thread writes.
        Thread current = Thread.currentThread();
        Thread plan = planThread;
        if (plan == null) {
            synchronized (CameraSweep.class) {
                if (planThread == null) {
                    planThread = current;
                }
                plan = planThread;
            }
        }
        // Other threads always trace, because clip checks the same thread before it uses a plan.
        if (plan != current) {
            return null; // not the thread this guard watches
        }
        // Cleared before any early return, so clip never uses the blocks of an earlier call.
        kept = -1;
        if (!enabled || camera == null || entity == null || level == null || viewVector == null || predicate == null) {
            return null;
        }
        calls++;
        // A plan is settled on the next plan call, after its traces have run. A call that returns
        // null above leaves it pending.
        if (planned) {
            planned = false;
            // Settle the previous plan: did its skipped traces pay for the scan?
            if (skippedTraces - skippedAtPlan >= PAYS) {
                pauseNext = 1;
            } else {
                notPaid();
            }
        }
        if (pauseLeft > 0) {
            pauseLeft--;
            pausedCalls++;
            return null;
        }
        IShoulderSurfing shoulderSurfing = IShoulderSurfing.getInstance();
        if (shoulderSurfing == null || shoulderSurfing.getObjectPicker() == null
                || shoulderSurfing.getObjectPicker().getClass() != ObjectPicker.class) {
            plainCalls++;
            return null; // another picker is installed
        }

        double cx = viewVector.m_7096_();
        double cy = viewVector.m_7098_();
        double cz = viewVector.m_7094_();
        // The zoom leg's length is |cz|, whatever the sign of cz.
        double zoomOutDistance = Math.abs(cz);
        // A zero, infinite or NaN zoom leg leaves no box to scan.
        if (!(zoomOutDistance > 0.0) || !Double.isFinite(zoomOutDistance)) {
            plainCalls++;
            return null;
        }

        Vector3f right = camera.m_253058_();
        Vector3f up = camera.m_253028_();
        Vector3f forward = camera.m_252775_();
        double rx = right.x(), ry = right.y(), rz = right.z();
        // The offset without its zoom leg.
        double ux = up.x() * cy + forward.x() * cx;
        double uy = up.y() * cy + forward.y() * cx;
        double uz = up.z() * cy + forward.z() * cx;
        // The full offset, zoom leg included.
        double fx = ux + rx * -cz, fy = uy + ry * -cz, fz = uz + rz * -cz;

        Vec3 start = camera.m_90583_();
        double sx = start.f_82479_, sy = start.f_82480_, sz = start.f_82481_;
        double endX = sx + fx, endY = sy + fy, endZ = sz + fz;
        double offX = sx + ux, offY = sy + uy, offZ = sz + uz;
        // The box takes the zoom leg both ways from the offset point. With cz = -4 the end lies 4
        // along right from it and back lies 4 against it; with cz = 4 the two coincide.
        double backX = offX + rx * -zoomOutDistance, backY = offY + ry * -zoomOutDistance, backZ = offZ + rz * -zoomOutDistance;
        // The box around the camera, the offset end, and both ends of the zoom leg, padded by MARGIN.
        double minX = Math.min(Math.min(sx, endX), Math.min(offX, backX)) - MARGIN;
        double maxX = Math.max(Math.max(sx, endX), Math.max(offX, backX)) + MARGIN;
        double minY = Math.min(Math.min(sy, endY), Math.min(offY, backY)) - MARGIN;
        double maxY = Math.max(Math.max(sy, endY), Math.max(offY, backY)) + MARGIN;
        double minZ = Math.min(Math.min(sz, endZ), Math.min(offZ, backZ)) - MARGIN;
        double maxZ = Math.max(Math.max(sz, endZ), Math.max(offZ, backZ)) + MARGIN;
        // Written negated so that a NaN side also fails the check.
        if (!(maxX - minX <= MAX_SPAN && maxY - minY <= MAX_SPAN && maxZ - minZ <= MAX_SPAN)) {
            plainCalls++;
            return null;
        }

        int x0 = Mth.m_14107_(minX), x1 = Mth.m_14107_(maxX);
        int y0 = Mth.m_14107_(minY), y1 = Mth.m_14107_(maxY);
        int z0 = Mth.m_14107_(minZ), z1 = Mth.m_14107_(maxZ);
        // Computed in long. For example, 32 blocks each way gives 32768 and is scanned; 33 each
        // way gives 35937 and is not.
        long cells = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
        if (cells > MAX_CELLS) {
            plainCalls++;
            return null;
        }
        // Remember every block in the box with a non-empty shape that the predicate does not let through.
        CollisionContext context = CollisionContext.m_82750_(entity);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int n = 0;
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    pos.m_122178_(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60742_(level, pos, context).m_83281_() && !predicate.hasNoCollision(state, level, pos)) {
                        // A 17th block gives the plan up and starts a pause, as an unpaid plan
                        // does. kept stays -1, so every trace runs.
                        if (n == MAX_KEPT) {
                            plainCalls++;
                            notPaid();
                            return null;
                        }
                        KX[n] = bx;
                        KY[n] = by;
                        KZ[n] = bz;
                        n++;
                    }
                }
            }
        }

        // Logged once, on the first scan that completes.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_camera_sweep_prefilter applies (camera traces only where a block can be hit)");
        }
        // Nothing can be hit: answer with the offset directly.
        if (n == 0 && !SHADOW) {
            answered++;
            // Answering counts as paying, so the pause length resets.
            pauseNext = 1;
            // Each component equals the view vector's own, since signum(x) * |x| gives x back:
            // -2.5 becomes -1 * 2.5.
            return new Vec3(Math.signum(viewVector.m_7096_()) * Math.abs(cx),
                    Math.signum(viewVector.m_7098_()) * Math.abs(cy),
                    viewVector.m_7094_());
        }
        // Some blocks can be hit: the traces run, and clip skips only those that cannot reach any of them.
        kept = n;
        planned = !SHADOW; // shadow mode never pauses
        // The next plan call measures this plan's skips against this value. The plan pays at PAYS
        // = 8 or more.
        skippedAtPlan = skippedTraces;
        return null;
    }

    /** Starts a pause and doubles the next one, up to {@link #MAX_PAUSE}. */
    private static void notPaid() {
        if (SHADOW) {
            return; // shadow mode never pauses
        }
        // Pause lengths run 1, 2, 4, 8, 16, 32, then stay at 32 until a plan pays.
        pauseLeft = pauseNext;
        pauseNext = Math.min(pauseNext * 2, MAX_PAUSE);
    }

    /** Runs the camera trace, or skips it when the current plan shows it cannot reach a remembered block. */
    public static BlockHitResult clip(IObjectPicker picker, BlockGetter level, ClipContext context, BlockCollisionPredicate predicate) {
        // kept is read once, so the loop bound stays fixed for this trace.
        int k = kept;
        if (k < 0 || Thread.currentThread() != planThread) {
            return picker.clip(level, context, predicate);
        }
        Vec3 start = context.m_45702_();
        Vec3 end = context.m_45693_();
        // The trace's own box is padded by MARGIN as in plan, so a block on a box boundary still
        // makes the trace run.
        int x0 = Mth.m_14107_(Math.min(start.f_82479_, end.f_82479_) - MARGIN);
        int x1 = Mth.m_14107_(Math.max(start.f_82479_, end.f_82479_) + MARGIN);
        int y0 = Mth.m_14107_(Math.min(start.f_82480_, end.f_82480_) - MARGIN);
        int y1 = Mth.m_14107_(Math.max(start.f_82480_, end.f_82480_) + MARGIN);
        int z0 = Mth.m_14107_(Math.min(start.f_82481_, end.f_82481_) - MARGIN);
        int z1 = Mth.m_14107_(Math.max(start.f_82481_, end.f_82481_) + MARGIN);
        int hit = -1;
        for (int i = 0; i < k; i++) {
            if (KX[i] >= x0 && KX[i] <= x1 && KY[i] >= y0 && KY[i] <= y1 && KZ[i] >= z0 && KZ[i] <= z1) {
                hit = i;
                break;
            }
        }
        // Any remembered block inside the box means the trace runs.
        if (hit >= 0) {
            return picker.clip(level, context, predicate);
        }
        if (SHADOW) {
            BlockHitResult trace = picker.clip(level, context, predicate);
            SHADOW_CHECKS.incrementAndGet();
            // The mismatch count goes up only for traces that hit. Only the first 20 are logged,
            // but the count keeps going.
            if (trace.m_6662_() != HitResult.Type.MISS && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: shouldersurfing_camera_sweep_prefilter shadow mismatch: a skipped camera trace {} -> {} hit {}", start, end, trace.m_82425_());
            }
            return trace;
        }
        // These skips are what a plan has to earn to reset the pause.
        skippedTraces++;
        return MISS;
    }
}
