// Stand-in for Xaero's Minimap's xaero.common.minimap.render.radar.element.RadarRenderer, written from this mod's calls.
package xaero.common.minimap.render.radar.element;

import net.minecraft.world.entity.Entity;
import xaero.hud.minimap.element.render.MinimapElementRenderProvider;
import xaero.hud.minimap.element.render.MinimapElementRenderer;

public class RadarRenderer extends MinimapElementRenderer<Entity, Object> {
    /** Stand-in only: a radar renderer of the given provider. */
    public RadarRenderer(MinimapElementRenderProvider<Entity, Object> provider) {
        super(provider);
    }
}
