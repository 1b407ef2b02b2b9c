package bons.furious.patch.brutalbosses_coo49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraftforge.event.TickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps Brutal Bosses' boss bar tick to the END phase of the local player's own tick. The system
 * property is the switch.
 */
public final class BossBarLocal {
  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(System.getProperty(
          "bons_and_furious.brutalbossesBossBarLocalPlayer", "true"));

  public static final AtomicLong SKIPPED = new AtomicLong();
  private static volatile boolean announced;

  private BossBarLocal() {}

  /** True skips the tick: every tick but the END phase of the local player's own. */
  public static boolean skip(TickEvent.PlayerTickEvent event) {
    // With the switch off every tick passes through unchanged and nothing is counted.
    if (!enabled) {
      return false;
    }
    // Only the END phase for the player held in f_91074_ passes; START phases and every other
    // player's ticks are skipped and counted.
    if (event.phase == TickEvent.Phase.END
        && event.player == Minecraft.m_91087_().f_91074_) {
      return false;
    }
    SKIPPED.incrementAndGet();
    if (!announced) {
      announced = true;
      LOGGER.info("Bons and Furious: brutalbosses_boss_bar_local_player applies"
          + " (boss bars are kept by your own sight only; off by default)");
    }
    return true;
  }
}
