/*
 * Supplies the byte a block state wrapper keeps for its air answer, and the optional shadow check
 * of that answer. flagFor maps the first answer to a byte and logs once that the rule applies.
 * When SHADOW is set, a cached answer can be passed to shadow together with a fresh one; each
 * check is counted, and the first 20 mismatches are logged.
 */
package bons.furious.patch.dh_loader;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The rule behind {@code distanthorizons_wrapper_air_flag}: each Distant Horizons block state wrapper
 * keeps its air classification after the first ask. A wrapper's block state never changes, so the
 * first answer holds.
 *
 * <p>{@code -Dbons_and_furious.distanthorizonsWrapperAirFlag=false} turns it off; {@code .shadow=true}
 * checks every cached answer against a fresh one and logs the mismatches.
 */
public final class WrapperAirFlag {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Volatile, so a change at run time is seen on every thread. An unset property, or any value
     * but false, leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.distanthorizonsWrapperAirFlag", "true"));

    /**
     * Boolean.getBoolean makes this true only when the property reads true, with case ignored. It
     * is read once at class load, so it cannot change afterwards.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.distanthorizonsWrapperAirFlag.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Set on the first call to flagFor, which keeps later calls from logging the message again.
     */
    private static volatile boolean announced;

    private WrapperAirFlag() {
    }

    /** The flag a wrapper keeps for its first answer: 2 for air, 1 for anything else. */
    public static byte flagFor(BlockState state, boolean air) {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: distanthorizons_wrapper_air_flag applies (each Distant Horizons block "
                    + "state wrapper keeps its air classification){}", SHADOW ? " - shadow verification on" : "");
        }
        // The two answers map to 2 and 1, so neither answer produces 0.
        return air ? (byte) 2 : (byte) 1;
    }

    /** Shadow mode: the cached answer against the fresh one; the first 20 mismatches are logged. */
    public static void shadow(BlockState state, boolean cached, boolean truth) {
        SHADOW_CHECKS.incrementAndGet();
        // The mismatch counter grows only on a mismatch, so logging stops after the twentieth
        // while both counters keep counting.
        if (cached != truth && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: distanthorizons_wrapper_air_flag shadow mismatch on {}: cached {}, fresh {}",
                    state, cached, truth);
        }
    }
}
