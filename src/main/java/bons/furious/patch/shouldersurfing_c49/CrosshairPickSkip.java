package bons.furious.patch.shouldersurfing_c49;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.client.world.phys.ObjectPicker;
import com.github.exopandora.shouldersurfing.config.Config;
import com.github.exopandora.shouldersurfing.config.CrosshairConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Shoulder Surfing's crosshair pick while its result cannot be shown: while shoulder surfing with the
 * stock picker and the obstruction indicator not on display.
 */
public final class CrosshairPickSkip {

    private CrosshairPickSkip() {}

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Switched by the system property {@code bons_and_furious.shouldersurfingIdleCrosshairPickSkip}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.shouldersurfingIdleCrosshairPickSkip", "true"));

    private static volatile boolean announced;

    /**
     * {@code true} when the crosshair pick should not be traced. The obstruction indicator, when it is shown,
     * needs the real pick.
     */
    public static boolean skip(IShoulderSurfing shoulderSurfing, boolean crosshairVisible) {
        // A visible crosshair, or not shoulder surfing, always gets the real pick.
        if (!enabled || crosshairVisible || !shoulderSurfing.isShoulderSurfing()) {
            return false;
        }
        // Only the stock picker is covered.
        if (shoulderSurfing.getObjectPicker().getClass() != ObjectPicker.class) {
            return false;
        }
        CrosshairConfig crosshair = Config.CLIENT.getCrosshairConfig();
        // The indicator is on display when it is enabled and either the player is aiming or it is
        // not limited to aiming. For example, enabled, limited to aiming and not aiming means the
        // pick is skipped.
        if (crosshair.isObstructionIndicatorEnabled()
                && (shoulderSurfing.isAiming() || !crosshair.isObstructionIndicatorOnlyShownWhenAiming())) {
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: shouldersurfing_idle_crosshair_pick_skip applies (no crosshair picks while their result cannot be shown)");
        }
        return true;
    }
}
