/*
 * Holds two switches, read once from system properties when the class loads, and the hooks that
 * apply them. disable inverts a reporting flag, and skipPhase tells its caller to skip a
 * soundscape tick when it is not ticking. Each hook logs one info line the first time its fix
 * takes effect, and keeps no other state.
 */
package bons.furious.patch.createaddition_c49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches and hooks for the Create: Crafts &amp; Additions client sound fixes.
 * Both fixes default on and can be turned off by system property.
 */
public final class CaSoundFixes {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enables the ambient sound toggle fix. */
    public static volatile boolean toggleFix = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createadditionAmbientSoundToggleFix", "true"));

    /** Enables skipping the soundscape tick outside the wanted phase. */
    public static volatile boolean endPhase = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createadditionSoundscapeEndPhase", "true"));

    /**
     * Set on the first use of each fix, so its info line is logged once rather than on every call.
     */
    private static volatile boolean announcedToggle;
    private static volatile boolean announcedEnd;

    private CaSoundFixes() {}

    /**
     * Returns the inverted value when the fix is on, otherwise the value unchanged.
     */
    public static boolean disable(boolean reporting) {
        // When the fix is off, the value passes through, so true stays true; when it is on, true
        // becomes false.
        if (!toggleFix) return reporting;
        if (!announcedToggle) {
            announcedToggle = true;
            LOGGER.info("Bons and Furious: createaddition_ambient_sound_toggle_fix applies "
                    + "(Create Crafts & Additions keeps machine hum loops running while their machines report)");
        }
        return !reporting;
    }

    /**
     * Returns whether the call should skip the soundscape engine, so that it is
     * ticked once per client tick.
     */
    public static boolean skipPhase(boolean ticking) {
        // Skips only when the fix is on and ticking is false; with the fix off, every call returns
        // false and nothing is skipped.
        if (endPhase && !ticking) {
            if (!announcedEnd) {
                announcedEnd = true;
                LOGGER.info("Bons and Furious: createaddition_soundscape_end_phase applies "
                        + "(Create Crafts & Additions ticks its sound scapes once per client tick)");
            }
            return true;
        }
        return false;
    }
}
