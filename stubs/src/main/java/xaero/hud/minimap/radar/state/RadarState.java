// Stand-in for Xaero's Minimap's xaero.hud.minimap.radar.state.RadarState, written from this mod's calls.
package xaero.hud.minimap.radar.state;

import java.util.ArrayList;
import java.util.List;

public class RadarState {
    private final List<RadarList> radarLists = new ArrayList<>();

    public List<RadarList> getRadarLists() {
        return radarLists;
    }
}
