package bons.furious.patch.simplyswordsoverhaul_coo49;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clears the per-player maps Simply Swords Overhaul keeps on static fields. Both fields are found by reflection,
 * each on its own, so one that cannot be reached does not cost the other its map.
 */
final class SsoMaps {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static Map<?, ?> savedPositions;

    private static Map<?, ?> dashHits;

    /**
     * Lookup happens once. A field that could not be reached stays null until the JVM exits.
     */
    private static boolean looked;

    private SsoMaps() {}

    private static synchronized void look() {
        if (looked) {
            return;
        }
        looked = true;

        savedPositions = staticMap("net.sweenus.simplyswords.item.custom.StarsEdgeSwordItem", "savedPositions");
        dashHits = staticMap("net.sweenus.simplyswords.item.custom.WhisperwindSwordItem", "DASH_HIT_MAP");
    }

    private static Map<?, ?> staticMap(String className, String field) {
        try {
            // Passing true initializes the class, so its static initializer has assigned the field
            // before it is read.
            final Field f = Class.forName(className, true, SsoMaps.class.getClassLoader()).getDeclaredField(field);
            f.setAccessible(true);
            // A null receiver reads the static field.
            final Object map = f.get(null);
            if (map instanceof Map<?, ?> m) {
                return m;
            }
            LOGGER.warn("Bons and Furious: {}.{} is not a map ({}); Simply Swords Overhaul's entries there are left alone",
                    className, field, map == null ? "null" : map.getClass().getName());
        } catch (Throwable t) {
            LOGGER.warn("Bons and Furious: cannot reach {}.{} ({}); Simply Swords Overhaul's entries there are left alone", className, field, t.toString());
        }
        return null;
    }

    /**
     * Clears both maps and returns how many entries were dropped.
     */
    static int clearAll() {
        look();

        int cleared = 0;

        // Each map is handled on its own, and a null one is skipped.
        for (Map<?, ?> map : new Map<?, ?>[]{savedPositions, dashHits}) {
            if (map == null) continue;
            // The size is taken before clearing, to report the entries dropped.
            cleared += map.size();
            map.clear();
        }

        return cleared;
    }

    /**
     * Forgets the Whisperwind dash hits of one player.
     */
    static void forgetDashHits(UUID id) {
        look();
        if (dashHits != null) {
            dashHits.remove(id);
        }
    }
}
