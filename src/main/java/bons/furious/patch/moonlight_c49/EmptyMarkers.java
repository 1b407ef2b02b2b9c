/*
 * Decides, per map, whether Moonlight's per-column marker refresh can be skipped. nothingToRefresh
 * answers true only while the enabled flag is set and the map data's custom-marker collection is
 * empty. It logs once, on the first skip.
 */
package bons.furious.patch.moonlight_c49;

import net.mehvahdjukaar.moonlight.api.map.ExpandedMapData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets maps without custom markers skip Moonlight's per-column marker refresh.
 */
public final class EmptyMarkers {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Emergency local disable: {@code -Dbons_and_furious.moonlightEmptyMarkerRefreshSkip=false}.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.moonlightEmptyMarkerRefreshSkip", "true"));

    private static volatile boolean announced;

    private EmptyMarkers() {
    }

    /**
     * @return {@code true} when the map data, an {@code ExpandedMapData}, has no custom markers, so the
     * refresh can be skipped; {@code false} (run the original refresh) when the flag is off.
     */
    public static boolean nothingToRefresh(Object mapData) {
        // The cast assumes the caller passes ExpandedMapData, and anything else throws
        // ClassCastException. The flag is read first, so a disabled patch never touches the map
        // data.
        if (enabled && ((ExpandedMapData) mapData).getCustomMarkers().isEmpty()) {
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: moonlight_empty_marker_refresh_skip applies (maps without custom markers skip Moonlight's per-column marker refresh)");
            }
            return true;
        }
        return false;
    }
}
