/*
 * Gates player tick handlers to the END phase: skip returns true for any other phase while the
 * gate is on, and logs a notice the first time it does.
 */
package bons.furious.patch.lethality_coo49;

import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LethalityBladeMode {
    public static final String KEY = "lethality_blade_mode_end_phase_only";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.lethalityBladeModeEndPhaseOnly", "true"));

    private static volatile boolean announced;

    private LethalityBladeMode() {
    }

    /**
     * Returns true when the caller should skip its handler: for example START gives true, while
     * END, or a disabled gate, gives false.
     */
    public static boolean skip(TickEvent.Phase phase) {
        if (!enabled || phase == TickEvent.Phase.END) {
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Lethality's Blade Mode and HF Meowrasama player tick handlers run at the END of each player tick only)", KEY);
        }
        return true;
    }
}
