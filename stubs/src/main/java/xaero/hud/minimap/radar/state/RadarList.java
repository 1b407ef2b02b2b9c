// Stand-in for Xaero's Minimap's xaero.hud.minimap.radar.state.RadarList, written from this mod's calls.
package xaero.hud.minimap.radar.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;

public class RadarList {
    private final List<Entity> entities = new ArrayList<>();

    public void clearEntities() {
        entities.clear();
    }
}
