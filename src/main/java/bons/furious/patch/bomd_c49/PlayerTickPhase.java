package bons.furious.patch.bomd_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips Bosses of Mass Destruction's player tick handler in the START
 * phase, so it runs once per tick, at the end. Set system property
 * bons_and_furious.bomdPlayerTickEndOnly to false to disable.
 */
public final class PlayerTickPhase {

    public static final String KEY = "bomd_player_tick_end_only";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bomdPlayerTickEndOnly", "true")); // on by default, false to disable at startup

    private static volatile boolean announced;

    private PlayerTickPhase() {
    }

    public static void onPlayerTick(final TickEvent.PlayerTickEvent event, final Operation<Void> original) {
        if (enabled && event.phase == TickEvent.Phase.START) {
            if (!announced) { // Log applied hack
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (Bosses of Mass Destruction's player tick handler runs once per tick, at the end)", KEY);
            }
            return;
        }
        original.call(event);
    }

}
