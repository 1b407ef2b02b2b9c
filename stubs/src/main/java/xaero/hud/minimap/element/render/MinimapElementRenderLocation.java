// Stand-in for Xaero's Minimap's xaero.hud.minimap.element.render.MinimapElementRenderLocation, written from this mod's calls.
package xaero.hud.minimap.element.render;

public class MinimapElementRenderLocation {
}
