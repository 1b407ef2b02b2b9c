// Stand-in for Xaero's Minimap's xaero.hud.minimap.radar.RadarSession, written from this mod's calls.
package xaero.hud.minimap.radar;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import xaero.hud.minimap.radar.state.RadarState;

public class RadarSession {
    private final RadarState state = new RadarState();

    /** update: rebuilds the radar lists from the level (not modelled here). */
    public void update(ClientLevel level, Entity camera, Player player) {
    }

    public RadarState getState() {
        return state;
    }
}
