// Stand-in for Xaero's Minimap's xaero.common.minimap.render.MinimapRenderer, written from this mod's calls.
package xaero.common.minimap.render;

public class MinimapRenderer {
}
