package bons.furious.patch.toomanyglyphs_coo49;

import bons.pure.config.PureConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * toomanyglyphs_ray_particle_budget - caps the Too Many Glyphs beam particles drawn per client
 * level tick.
 *
 * <p>Each drawn particle is counted with {@link #counted()}; once the count reaches
 * {@code toomanyglyphs_ray_particle_budget} (default 1024) within one client tick,
 * {@link #skipRay()} tells the caller to skip the spawn. The count starts over whenever the
 * client level's game time changes.
 */
public final class TmgRays {

    static final String KEY = "toomanyglyphs_ray_particle_budget";

    /** Live gate: {@code bons_and_furious.toomanyglyphsRayParticleBudget=false} turns the budget off. */
    public static volatile boolean budget = flag("toomanyglyphsRayParticleBudget");

    /** Game time the count was last started at, and the particles counted since. */
    static long tick = Long.MIN_VALUE;
    static int spent;

    /** Drawn and skipped ray counts. */
    public static long raysDrawn;
    public static long raysSkipped;

    /**
     * Holder class, so the config value is read only when the first armed call reaches the budget
     * compare, not when TmgRays loads.
     */
    static final class Value {
        static final int BUDGET = PureConfig.intValue(KEY, 1024, 1, 1_000_000);
    }

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static boolean announced;

    private TmgRays() {}

    private static boolean flag(String name) {
        // Only the text "false", in any case, turns the flag off; an unset property leaves it on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /**
     * Returns {@code true} to skip the ray-particle spawn. Cheap: one boolean read when off,
     * a long compare when armed.
     */
    public static boolean skipRay() {
        if (!budget) return false;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return false;
        long now = level.m_46467_();
        // The count restarts on any change of game time, forward or back. Two levels showing the
        // same game time share one count.
        if (now != tick) {
            tick = now;
            spent = 0;
        }
        // skipRay never adds to spent; only counted() does. With a budget of 1024, the first 1024
        // counted particles pass and every later ask in that tick is skipped.
        if (spent >= Value.BUDGET) {
            raysSkipped++;
            // Logged once for the life of the class, on the first skip.
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {}: Too Many Glyphs beams beyond {} particles in one client tick are not drawn",
                        KEY, Value.BUDGET);
            }
            return true;
        }
        raysDrawn++;
        return false;
    }

    /** Counts one drawn particle against this tick's budget. */
    public static void counted() {
        // Counts against whatever tick the last skipRay call saw; it does not check the game time
        // itself.
        spent++;
    }

    /** Starts the count over, as if no tick had been seen yet. */
    public static void resetForProof() {
        // The drawn and skipped counters and the one-time log are left as they are.
        tick = Long.MIN_VALUE;
        spent = 0;
    }
}
