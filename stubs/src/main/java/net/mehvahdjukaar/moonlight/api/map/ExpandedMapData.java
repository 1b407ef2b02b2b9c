// Stand-in for Moonlight's net.mehvahdjukaar.moonlight.api.map.ExpandedMapData, written from this mod's calls.
package net.mehvahdjukaar.moonlight.api.map;

import java.util.Map;

public interface ExpandedMapData {
    /** The map's custom markers, by id. */
    Map<String, ?> getCustomMarkers();
}
