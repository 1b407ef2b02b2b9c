// Stand-in for Xaero's Minimap's xaero.common.minimap.render.MinimapFBORenderer, written from this mod's calls.
package xaero.common.minimap.render;

public class MinimapFBORenderer {
    private double zoom;

    public double getZoom() {
        // Always 0 here, unlike the real minimap zoom.
        return zoom;
    }
}
