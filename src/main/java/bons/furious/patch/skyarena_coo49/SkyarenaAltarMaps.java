package bons.furious.patch.skyarena_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hands the Sky Arena altar's two player-keyed maps to the shared player-map purge
 * layer, reached by name so that a missing layer only leaves the maps as they are.
 */
public final class SkyarenaAltarMaps {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static final String KEY = "stale_player_map_purge_skyarena";

    /**
     * Only "false" (in any case) disables the purge; an absent property leaves it on.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stalePlayerMapPurgeSkyarena", "true"));

    /** How many maps were handed to the shared layer. */
    public static volatile int tracked;

    private SkyarenaAltarMaps() {
    }

    /**
     * Registers both maps with the shared layer as ID-keyed, server-side maps; the
     * toggle is read live through the supplier.
     */
    public static void track(Map<?, ?> activeAltarBlocks, Map<?, ?> playerMessageTimestamps) {
        // Any failure here is logged and swallowed: a missing class, a changed signature, a
        // renamed enum constant or an exception from track itself.
        try {
            ClassLoader cl = SkyarenaAltarMaps.class.getClassLoader();
            Class<?> keys = Class.forName("bons.furious.patch.stale_player_maps.StalePlayerKeys", true, cl);
            Class<?> kind = Class.forName("bons.furious.patch.stale_player_maps.StalePlayerKeys$Kind", true, cl);
            Class<?> side = Class.forName("bons.furious.patch.stale_player_maps.StalePlayerKeys$Side", true, cl);
            // publicLookup finds only public members, so track and its enums must stay public.
            MethodHandle track = MethodHandles.publicLookup().findStatic(keys, "track",
                    MethodType.methodType(void.class, String.class, String.class, Map.class, kind, side, Object.class, BooleanSupplier.class));
            Object id = Enum.valueOf((Class<Enum>) kind, "ID");
            Object server = Enum.valueOf((Class<Enum>) side, "SERVER");
            // The supplier reads enabled on every call, so changing the flag later takes effect
            // without registering again.
            BooleanSupplier toggle = () -> enabled;
            track.invoke(KEY, "Sky Arena AltarBlockEntity.activeAltarBlocks", (Map) activeAltarBlocks, id, server, (Void) null, toggle);
            tracked++;
            track.invoke(KEY, "Sky Arena AltarBlockEntity.playerMessageTimestamps", (Map) playerMessageTimestamps, id, server, (Void) null, toggle);
            tracked++;
        } catch (Throwable t) {
            // Without the shared layer the maps stay untouched.
            LOGGER.warn("Bons and Furious: {} cannot reach the shared player-map layer ({}); Sky Arena's altar player maps stay as the mod keeps them", KEY, t.toString());
        }
    }
}
