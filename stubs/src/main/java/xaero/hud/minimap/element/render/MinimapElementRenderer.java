// Stand-in for Xaero's Minimap's xaero.hud.minimap.element.render.MinimapElementRenderer, written from this mod's calls.
package xaero.hud.minimap.element.render;

public abstract class MinimapElementRenderer<E, C> {
    private final MinimapElementRenderProvider<E, C> provider;

    /** Stand-in only: a renderer of the given provider. */
    protected MinimapElementRenderer(MinimapElementRenderProvider<E, C> provider) {
        this.provider = provider;
    }

    public MinimapElementRenderProvider<E, C> getProvider() {
        return provider;
    }
}
