package bons.furious.patch.brutality_coo49;

import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes Brutality's tick counters count the END phase of each tick only.
 */
public final class BrutalityTicks {
  public static final String KEY = "brutality_tick_counter_phase";

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.brutalityTickCounterPhase", "true"));

  private static volatile boolean announced;

  private BrutalityTicks() {}

  /** True skips the tick counter for every phase but END. */
  public static boolean skip(TickEvent.Phase phase) {
    // END passes, and with the switch off every phase passes, so the counters then advance on both
    // START and END.
    if (!enabled || phase == TickEvent.Phase.END) {
      return false;
    }
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: {} applies (Brutality's tick counters count the END phase"
          + " of each tick only)", KEY);
    }
    return true;
  }
}
