// Stand-in for Xaero's Minimap's xaero.hud.minimap.element.render.MinimapElementRenderProvider, written from this mod's calls.
package xaero.hud.minimap.element.render;

public abstract class MinimapElementRenderProvider<E, C> {
}
