package bons.furious.patch.mahoutsukai_coo49;

import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Removes players that logged out from Mahou Tsukai's insight target map, and
 * clears the map when the server stops.
 */
public final class MahouInsightMap {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Key naming this patch in the log. */
    public static final String KEY = "mahoutsukai_insight_target_purge";

    /** Master off switch; off leaves the map as the mod keeps it. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.mahoutsukaiInsightTargetPurge", "true"));

    /** The tracked insight map, or {@code null} before one is handed in. */
    static volatile Map<?, ?> map;

    /** Entries taken out when a player logged out. */
    public static long removedAtLogout;

    /** Entries taken out when the server stopped. */
    public static long removedAtStop;

    private static volatile boolean registered;
    private static volatile boolean announced;

    private MahouInsightMap() {}

    /** Takes the map to purge and registers the listeners once. */
    public static void track(final Map<?, ?> incoming) {
        // A later call replaces the tracked map, so only the latest map is purged. The listeners
        // are still registered only once.
        map = incoming;
        register();
    }

    private static synchronized void register() {
        if (registered) return;
        // The flag is set before registering, so a failed registration is not tried again.
        registered = true;
        // lowest priority, and cancelled events are received too
        try {
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    PlayerEvent.PlayerLoggedOutEvent.class,
                    MahouInsightMap::onLoggedOut);
            MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                    ServerStoppedEvent.class,
                    MahouInsightMap::onStopped);
        } catch (final Throwable t) {
            LOGGER.warn("Bons and Furious: {} could not register its listeners ({}); "
                    + "Mahou Tsukai's insight target map stays as the mod keeps it", KEY, t.toString());
        }
    }

    /** Removes the player that logged out from the map. */
    public static void onLoggedOut(final PlayerEvent.PlayerLoggedOutEvent event) {
        // The map is read once so that the checks and the removal act on the same map.
        final Map<?, ?> m = map;
        if (!enabled || m == null || event == null) return;
        final Player player = event.getEntity();
        // The key is the Player object itself. Checking first keeps the counter to real removals.
        if (player == null || !m.containsKey(player)) return;
        m.remove(player);
        removedAtLogout++;
        announce();
    }

    /** Clears the map when the server stops. */
    public static void onStopped(final ServerStoppedEvent event) {
        final Map<?, ?> m = map;
        // An empty map is neither counted nor announced.
        if (!enabled || m == null || m.isEmpty()) return;
        removedAtStop += m.size();
        m.clear();
        announce();
    }

    private static void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (Mahou Tsukai's insight target map no "
                + "longer keeps players that left)", KEY);
    }
}
