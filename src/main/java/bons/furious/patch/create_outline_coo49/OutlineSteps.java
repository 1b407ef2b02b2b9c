/*
 * Keeps per-walk state for Create's big-outline ray pick in static fields. begin clears the state,
 * and step records each grid position the walk visits along with the ray's start, end and length.
 * seen reports whether a position lies within one block, on every axis, of the position visited
 * before the current one. shadow, used when SHADOW is on, re-tests a given block against the saved
 * ray and counts those it would have hit within range. The calls must come in order: begin, then a
 * step before each seen or shadow of the same walk.
 */
package bons.furious.patch.create_outline_coo49;

import com.simibubi.create.foundation.block.IHaveBigOutline;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tracks the steps of Create's big-outline pick so that a block within one grid step of the previous
 * step's position is not read again.
 */
public final class OutlineSteps {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switched by a system property; defaults on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createBigOutlineProbeDedupe", "true"));

    /** Re-test every skipped block against the hit it would have given. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.createBigOutlineProbeDedupe.shadow");

    /**
     * Incremented only by shadow and never reset, so they accumulate over the JVM's run.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The state passed for a skipped block: the default air state. */
    public static final BlockState SKIPPED = Blocks.f_50016_.m_49966_();

    // State of the current walk.
    private static boolean havePrevious;
    private static boolean haveCurrent;
    /**
     * The p fields hold the previous step and the c fields the current one; each step shifts c
     * into p before overwriting c.
     */
    private static int px, py, pz, cx, cy, cz;
    private static Vec3 origin, target;
    private static double range;

    private static volatile boolean announced;

    private OutlineSteps() {
    }

    /** A walk is starting. */
    public static void begin() {
        havePrevious = false;
        haveCurrent = false;
    }

    /**
     * About to test this grid position; the position before it becomes the previous one.
     */
    public static void step(BlockPos pos, Vec3 start, Vec3 end, double length) {
        // The first step after begin only fills the current position, so seen answers false until
        // a second step; for example, steps (0,0,0) then (1,0,0) make (0,0,0) the previous
        // position.
        if (haveCurrent) {
            px = cx;
            py = cy;
            pz = cz;
            havePrevious = true;
        }
        cx = pos.m_123341_();
        cy = pos.m_123342_();
        cz = pos.m_123343_();
        haveCurrent = true;
        origin = start;
        target = end;
        range = length;
    }

    /**
     * Whether this position is within one block of the previous step's position on each axis.
     */
    public static boolean seen(BlockPos pos) {
        if (!enabled || !havePrevious) return false;
        // With previous (0,0,0), (1,1,-1) is seen and (2,0,0) is not; the current position itself
        // also counts whenever it is adjacent to the previous one.
        if (Math.abs(pos.m_123341_() - px) <= 1
                && Math.abs(pos.m_123342_() - py) <= 1
                && Math.abs(pos.m_123343_() - pz) <= 1) {
            if (!announced) announce();
            return true;
        }
        return false;
    }

    /**
     * Re-tests a skipped block and counts, logging the first few, the ones the ray would have hit
     * within range.
     */
    public static void shadow(BlockState real, BlockGetter level, BlockPos pos) {
        SHADOW_CHECKS.incrementAndGet();
        boolean wouldHit = false;
        if (real.m_60734_() instanceof IHaveBigOutline) {
            // Uses the origin and target saved by the last step, so shadow must follow a step of
            // the same walk; a null hit means the ray misses the shape.
            BlockHitResult hit = real.m_60820_(level, pos).m_83220_(origin, target, pos.m_7949_());
            wouldHit = hit != null && hit.m_82450_().m_82557_(origin) < range;
        }
        if (wouldHit) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Every mismatch is counted, but only the first 20 are logged.
            if (n <= 20L) {
                LOGGER.warn("Bons and Furious: create_big_outline_probe_dedupe shadow mismatch #{}: skipped {} at {} would have been hit", n, real, pos);
            }
        }
    }

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: create_big_outline_probe_dedupe: Create's big-outline pick reads each block once per ray");
    }
}
