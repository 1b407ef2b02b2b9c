// Stand-in for Entity Texture Features's traben.entity_texture_features.features.ETFRenderContext, written from this mod's calls.
package traben.entity_texture_features.features;

import traben.entity_texture_features.features.state.ETFEntityRenderState;

public class ETFRenderContext {
    /** No entity is being rendered in the stand-in. */
    public static ETFEntityRenderState getCurrentEntityState() {
        return null;
    }

    /**
     * Does nothing here; ETF stops render-layer texture changes until allowed again.
     */
    public static void preventRenderLayerTextureModify() {
    }

    public static void allowRenderLayerTextureModify() {
    }
}
