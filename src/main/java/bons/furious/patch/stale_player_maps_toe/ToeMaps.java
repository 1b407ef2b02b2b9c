package bons.furious.patch.stale_player_maps_toe;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands Tons of Enchants' excavator map, keyed by player, to the shared
 * player-map layer ({@code StalePlayerKeys}) so stale entries can be purged
 * there.
 */
public final class ToeMaps {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static final String KEY = "stale_player_map_purge_tonsofenchants";

    /**
     * Only the literal "false", in any case, turns this off; a missing or any other value leaves
     * it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
        "bons_and_furious.stalePlayerMapPurgeTonsofenchants", "true"));

    /**
     * Set only after the reflective registration returns without throwing, so it stays false when
     * the shared layer cannot be reached.
     */
    public static volatile boolean tracked;

    private ToeMaps() {}

    /**
     * Registers {@code map} with the shared layer, resolved reflectively so
     * this class loads even when that layer is missing; on any failure the
     * map is left untouched and a warning is logged.
     */
    public static void track(Map<?, ?> map) {
        try {
            ClassLoader app = ToeMaps.class.getClassLoader();
            // Resolved through this class's own loader, with initialization, so the layer's static
            // setup runs before track is looked up.
            Class<?> keys = Class.forName(
                "bons.furious.patch.stale_player_maps.StalePlayerKeys", true, app);
            Class<?> kindClass = Class.forName(
                "bons.furious.patch.stale_player_maps.StalePlayerKeys$Kind", true, app);
            Class<?> sideClass = Class.forName(
                "bons.furious.patch.stale_player_maps.StalePlayerKeys$Side", true, app);
            // The handle must match the layer's signature exactly: void return and these seven
            // parameter types in this order. The supplier reads enabled on each call, so later
            // changes apply without registering again.
            MethodHandles.publicLookup().findStatic(keys, "track", MethodType.methodType(
                void.class, String.class, String.class, Map.class, kindClass, sideClass,
                Object.class, BooleanSupplier.class))
                .invoke(KEY, "Tons of Enchants Excavator.map", map,
                    Enum.valueOf((Class<? extends Enum>) kindClass, "ID"),
                    Enum.valueOf((Class<? extends Enum>) sideClass, "SERVER"), null,
                    (BooleanSupplier) () -> enabled);
            tracked = true;
        } catch (Throwable t) {
            // Throwable also covers missing classes, linkage errors and a missing enum constant,
            // so every failure ends here.
            LOGGER.warn("Bons and Furious: {} cannot reach the shared player-map layer ({});"
                + " Tons of Enchants' excavator map stays as the mod keeps it", KEY, t.toString());
        }
    }
}
