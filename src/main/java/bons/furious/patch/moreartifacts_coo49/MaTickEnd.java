/*
 * Gates More Artifacts' per-player equip check by tick phase. While enabled, skip answers true for
 * every START-phase PlayerTickEvent, so only the END phase runs the check. It logs once, the first
 * time it skips.
 */
package bons.furious.patch.moreartifacts_coo49;

import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Limits More Artifacts' per-player equip check to the END phase of each player tick.
 */
public final class MaTickEnd {

    /**
     * Read from the system property at class load; any value other than false (case-insensitive)
     * leaves it on, and being volatile it can be switched at runtime.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.moreartifactsEquipTickEndOnly", "true"));

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static volatile boolean announced;

    private MaTickEnd() {
    }

    /**
     * @return {@code true} when this START-phase tick must be skipped.
     */
    public static boolean skip(TickEvent.PlayerTickEvent event) {
        if (enabled && event.phase == TickEvent.Phase.START) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: moreartifacts_equip_tick_end_only applies (More Artifacts' equip check runs at the end of each player tick only)");
            }
            return true;
        }
        return false;
    }
}
