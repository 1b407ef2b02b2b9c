package bons.furious.patch.supplementaries_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Args patch {@code supplementaries_skull_watch_precheck}: enderman skulls test players' 64-block
 * look rays. The real ray walk is skipped, and a MISS at the ray's end returned instead, when the ray
 * provably cannot reach the skull:
 * <ul>
 *   <li>the ray has non-zero length;</li>
 *   <li>the skull is not in a Valkyrien Skies shipyard (or that cannot be asked);</li>
 *   <li>the segment {@code [eye, end]}, slightly extended, does not touch the skull cell inflated by a
 *       small margin;</li>
 *   <li>the end cell is not the skull;</li>
 *   <li>every chunk column the segment may cross is loaded.</li>
 * </ul>
 * Anything else takes the real pick.
 *
 * <p>Shadow mode: {@code -Dbons_and_furious.supplementariesSkullWatchPrecheck.shadow=true} still walks
 * the real ray and counts cases where a ray that would have been skipped hit the skull. Kill switch
 * {@code -Dbons_and_furious.supplementariesSkullWatchPrecheck=false}.
 */
public final class SkullWatch {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether the precheck is used; initial value comes from the system property. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.supplementariesSkullWatchPrecheck", "true"));

    /** Shadow mode: still walk the real ray, count rays that would have matched the skull. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.supplementariesSkullWatchPrecheck.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** A ray that would have been skipped hit the skull. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Rays skipped and rays walked for real. */
    public static final AtomicLong SKIPPED = new AtomicLong();
    public static final AtomicLong REAL = new AtomicLong();

    /** Slack added to both ends of the ray's parameter range. */
    static final double WALK_EXTENSION = 1.0e-7;
    /** Margin around the skull cell and the chunk columns. */
    static final double CELL_MARGIN = 1.0e-4;

    /** Valkyrien Skies shipyard test; null when VS is absent. */
    private static final MethodHandle IN_SHIPYARD = shipyardTest();

    private static volatile boolean announced;

    private SkullWatch() {}

    /**
     * Wraps the player's pick for a skull at {@code skull}. Only the 64-block, partial tick 1, no-fluid
     * call on a server level is prechecked; anything else reaches the real pick untouched.
     */
    public static HitResult pick(Player player, double reach, float partialTick, boolean fluids,
                                 Operation<HitResult> pick,
                                 Level level, BlockPos skull) {
        // The exact comparisons are deliberate: any other reach, partial tick, fluid flag or
        // client level goes to the real pick with no counting.
        if (!enabled || reach != 64.0 || partialTick != 1.0f || fluids || level == null || level.f_46443_) {
            return pick.call(player, reach, partialTick, fluids);
        }
        Vec3 eye = player.m_20299_(partialTick);
        Vec3 look = player.m_20252_(partialTick);
        // end = eye + look * reach, e.g. eye (0, 64, 0) and look (1, 0, 0) give end (64, 64, 0).
        Vec3 end = eye.m_82520_(look.f_82479_ * reach, look.f_82480_ * reach, look.f_82481_ * reach);

        // Every condition must hold to skip; any failure walks the real ray. The cheap geometry
        // comes before the chunk scan, which runs last.
        if (!eye.equals(end) && !inShipyard(level, skull) && !mayTouchCell(eye, end, skull)
                && !BlockPos.m_274446_(end).equals(skull) && columnsLoaded(level.m_7726_(), eye, end)) {
            // Shadow mode still returns the real result and only records real hits on the skull.
            if (SHADOW) {
                HitResult real = pick.call(player, reach, partialTick, fluids);
                SHADOW_CHECKS.incrementAndGet();
                if (real instanceof BlockHitResult bhr && bhr.m_82425_().equals(skull)) {
                    long n = SHADOW_MISMATCHES.incrementAndGet();
                    if (n <= 20) {
                        LOGGER.warn("Bons and Furious: supplementaries_skull_watch_precheck shadow"
                                        + " mismatch #{}: skull {} eye {} end {} hit {}",
                                n, skull, eye, end, real.m_82450_());
                    }
                }
                return real;
            }
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: supplementaries_skull_watch_precheck applies"
                        + " (enderman skulls skip a player's 64-block look ray that cannot reach them)");
            }
            SKIPPED.incrementAndGet();
            // A MISS at the ray's end, facing the look direction, and naming the end cell.
            return BlockHitResult.m_82426_(end, Direction.m_122366_(look.f_82479_, look.f_82480_, look.f_82481_),
                    BlockPos.m_274446_(end));
        }

        // Counts only calls that passed the shape guard but failed a precheck condition.
        REAL.incrementAndGet();
        return pick.call(player, reach, partialTick, fluids);
    }

    /**
     * Conservative test whether the segment {@code [from, to]}, extended by {@link #WALK_EXTENSION},
     * meets the cell inflated by {@link #CELL_MARGIN}. The three slabs share one parameter interval.
     */
    public static boolean mayTouchCell(Vec3 from, Vec3 to, BlockPos cell) {
        double x = from.f_82479_, y = from.f_82480_, z = from.f_82481_;
        double dx = to.f_82479_ - x, dy = to.f_82480_ - y, dz = to.f_82481_ - z;
        // Shared parameter interval [-1e-7, 1 + 1e-7]. Each slab call narrows it in place, so one
        // array serves all three axes.
        double[] n = {-WALK_EXTENSION, 1.0 + WALK_EXTENSION};
        return slab(x, dx, cell.m_123341_() - CELL_MARGIN, cell.m_123341_() + 1.0 + CELL_MARGIN, n)
                && slab(y, dy, cell.m_123342_() - CELL_MARGIN, cell.m_123342_() + 1.0 + CELL_MARGIN, n)
                && slab(z, dz, cell.m_123343_() - CELL_MARGIN, cell.m_123343_() + 1.0 + CELL_MARGIN, n);
    }

    /** Narrows the parameter interval {@code n} to this axis' slab; false once it is empty. */
    private static boolean slab(double origin, double delta, double lo, double hi, double[] n) {
        // A ray parallel to this axis meets the slab only if its origin lies inside. The bounds
        // are inclusive.
        if (delta == 0.0) return origin >= lo && origin <= hi;
        // e.g. origin 0, delta 64, slab [9.9999, 11.0001] gives t1 ≈ 0.15625 and t2 ≈ 0.17188.
        double t1 = (lo - origin) / delta, t2 = (hi - origin) / delta;
        // A negative delta yields t1 > t2; swapping keeps t1 as the entry parameter.
        if (t1 > t2) {
            double swap = t1;
            t1 = t2;
            t2 = swap;
        }
        if (t1 > n[0]) n[0] = t1;
        if (t2 < n[1]) n[1] = t2;
        // Touching at a single parameter still counts as meeting, which keeps the test on the side
        // of walking the real ray.
        return n[0] <= n[1];
    }

    /**
     * Whether every chunk column the extended segment may cross (by chunk bounds widened by
     * {@link #CELL_MARGIN}) is loaded. Nothing is loaded or generated here.
     */
    public static boolean columnsLoaded(ChunkSource chunks, Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        // Extends both ends by the same fraction of the segment that mayTouchCell adds to its
        // parameter range.
        double x0 = from.f_82479_ - WALK_EXTENSION * dx;
        double z0 = from.f_82481_ - WALK_EXTENSION * dz;
        double x1 = to.f_82479_ + WALK_EXTENSION * dx;
        double z1 = to.f_82481_ + WALK_EXTENSION * dz;
        double spanX = x1 - x0;
        double spanZ = z1 - z0;
        // Math.floor rounds negative coordinates toward the lower chunk, e.g. x = -0.5 gives (-0.5
        // - 0.0001) / 16 ≈ -0.031, which floors to -1. A plain (int) cast would give 0.
        int cxMin = (int) Math.floor((Math.min(x0, x1) - CELL_MARGIN) / 16.0);
        int cxMax = (int) Math.floor((Math.max(x0, x1) + CELL_MARGIN) / 16.0);
        for (int cx = cxMin; cx <= cxMax; cx++) {
            double colLo = cx * 16.0 - CELL_MARGIN;
            double colHi = cx * 16.0 + 16.0 + CELL_MARGIN;
            // clip the segment to this column's x range
            double tBegin = 0.0, tEnd = 1.0;
            if (spanX != 0.0) {
                double ta = (colLo - x0) / spanX, tb = (colHi - x0) / spanX;
                tBegin = Math.max(0.0, Math.min(ta, tb));
                tEnd = Math.min(1.0, Math.max(ta, tb));
                // The clipped segment misses this column's x range, so no z column needs checking.
                if (tBegin > tEnd) continue;
            } else if (x0 < colLo || x0 > colHi) {
                continue;
            }
            double zBegin = z0 + spanZ * tBegin;
            double zEnd = z0 + spanZ * tEnd;
            // Z span of the part of the segment inside this column, widened by the margin so that
            // a boundary crossing checks both neighbours.
            int czMin = (int) Math.floor((Math.min(zBegin, zEnd) - CELL_MARGIN) / 16.0);
            int czMax = (int) Math.floor((Math.max(zBegin, zEnd) + CELL_MARGIN) / 16.0);
            for (int cz = czMin; cz <= czMax; cz++) {
                // A null answer counts as not loaded, and the real pick runs instead.
                if (chunks.m_7131_(cx, cz) == null) return false;
            }
        }
        return true;
    }

    /** VS ship test, swallowed to "possibly yes" on any failure. */
    private static boolean inShipyard(Level level, BlockPos pos) {
        if (IN_SHIPYARD == null) return false;
        try {
            // invokeExact needs the call site to be exactly (Level, BlockPos)boolean, hence the
            // boolean cast and these static argument types.
            return (boolean) IN_SHIPYARD.invokeExact(level, pos);
        } catch (Throwable t) {
            return true; // answer unknown: keep the live pick
        }
    }

    private static MethodHandle shipyardTest() {
        try {
            // Passing false loads the class without running its static initializer.
            Class<?> vs = Class.forName("org.valkyrienskies.mod.common.VSGameUtilsKt", false,
                    SkullWatch.class.getClassLoader());
            return MethodHandles.publicLookup().findStatic(vs, "isBlockInShipyard",
                    MethodType.methodType(boolean.class, Level.class, BlockPos.class));
        } catch (ClassNotFoundException missingMod) {
            return null;
        } catch (Throwable bindFailed) {
            // VS present but the query cannot be bound: treat every position as possibly in a shipyard.
            LOGGER.warn("Bons and Furious: supplementaries_skull_watch_precheck cannot ask Valkyrien Skies"
                    + " about shipyards ({}); every skull takes the real pick", bindFailed.toString());
            // A constant-true handle of the same type, so the exact invoke still matches and every
            // skull takes the real pick.
            return MethodHandles.dropArguments(MethodHandles.constant(boolean.class, Boolean.TRUE),
                    0, Level.class, BlockPos.class);
        }
    }
}
