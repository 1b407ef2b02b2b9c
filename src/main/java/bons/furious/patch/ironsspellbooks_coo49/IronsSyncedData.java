package bons.furious.patch.ironsspellbooks_coo49;

import java.util.Map;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Irons Spellbooks: the client's synced player spell data map is emptied when the player leaves or joins a world.
 *
 * <p>The map instance is recorded through {@link #track}, which also registers the logout and login listeners once.
 *
 * <p>Off-switch: {@code -Dbons_and_furious.ironsSpellbooksSyncedDataSessionClear=false}.
 */
public final class IronsSyncedData {

  private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

  public static final String KEY = "irons_spellbooks_synced_data_session_clear";

  /** The property disables the group. */
  public static volatile boolean enabled =
      !"false".equalsIgnoreCase(
          System.getProperty("bons_and_furious.ironsSpellbooksSyncedDataSessionClear", "true"));

  /** The recorded map, null until {@link #track} is called. */
  static volatile Map<?, ?> map;

  /** Entries removed from the map so far. */
  public static long cleared;

  private static volatile boolean registered;

  private static volatile boolean announced;

  private IronsSyncedData() {}

  /** Records the map instance and registers the listeners. */
  public static void track(final Map<?, ?> map) {
    // A later call replaces the recorded map. The listeners are still registered only once.
    IronsSyncedData.map = map;
    register();
  }

  /**
   * Registers the listeners exactly once. A failure is logged and leaves the map as the mod keeps it.
   */
  private static synchronized void register() {
    if (registered) {
      return;
    }
    // Set before the attempt, so a failed registration is not retried on the next track.
    registered = true;
    // LOWEST priority lets other listeners of these events see the map before it is emptied. The
    // true flag also delivers cancelled events.
    try {
      // Logging out and logging in are the client-side session boundaries
      MinecraftForge.EVENT_BUS.addListener(
          EventPriority.LOWEST,
          true,
          ClientPlayerNetworkEvent.LoggingOut.class,
          IronsSyncedData::onLoggingOut);
      MinecraftForge.EVENT_BUS.addListener(
          EventPriority.LOWEST,
          true,
          ClientPlayerNetworkEvent.LoggingIn.class,
          IronsSyncedData::onLoggingIn);
    } catch (Throwable t) {
      LOGGER.warn(
          "Bons and Furious: {} could not register its listeners ({}); "
              + "Iron's synced player data stays as the mod keeps it",
          KEY,
          t.toString());
    }
  }

  /** Logging out: the map is emptied. */
  public static void onLoggingOut(final ClientPlayerNetworkEvent.LoggingOut event) {
    clear();
  }

  /** Logging in: the map is emptied as well. */
  public static void onLoggingIn(final ClientPlayerNetworkEvent.LoggingIn event) {
    clear();
  }

  static void clear() {
    // The volatile field is read once, so a concurrent track cannot swap the map between the
    // checks and the clear.
    Map<?, ?> target = map;
    // Nothing happens while disabled or before track. An empty map returns early, so the counter
    // and the announcement reflect real removals only.
    if (!enabled || target == null || target.isEmpty()) {
      return;
    }
    // The running total of entries removed over all sessions.
    cleared += target.size();
    target.clear();
    if (!announced) {
      announced = true;
      LOGGER.info(
          "Bons and Furious: {} applies (Iron's synced player spell data is emptied when you leave or join a world)",
          KEY);
    }
  }
}
