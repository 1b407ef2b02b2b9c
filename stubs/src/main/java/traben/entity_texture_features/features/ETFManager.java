// Stand-in for Entity Texture Features's traben.entity_texture_features.features.ETFManager, written from this mod's calls.
package traben.entity_texture_features.features;

import net.minecraft.resources.ResourceLocation;
import traben.entity_texture_features.features.state.ETFEntityRenderState;
import traben.entity_texture_features.features.texture_handlers.ETFTexture;

public class ETFManager {
    private static final ETFManager INSTANCE = new ETFManager();

    public static ETFManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in knows no variants: every texture is its own. */
    public ETFTexture getETFTextureVariant(ResourceLocation id, ETFEntityRenderState entity) {
        return new ETFTexture(id);
    }
}
