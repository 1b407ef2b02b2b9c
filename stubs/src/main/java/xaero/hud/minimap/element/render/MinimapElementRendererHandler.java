// Stand-in for Xaero's Minimap's xaero.hud.minimap.element.render.MinimapElementRendererHandler, written from this mod's calls.
package xaero.hud.minimap.element.render;

public class MinimapElementRendererHandler {
}
