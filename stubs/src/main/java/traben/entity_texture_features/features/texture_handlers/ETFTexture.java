// Stand-in for Entity Texture Features's traben.entity_texture_features.features.texture_handlers.ETFTexture, written from this mod's calls.
package traben.entity_texture_features.features.texture_handlers;

import net.minecraft.resources.ResourceLocation;

public class ETFTexture {
    public final ResourceLocation thisIdentifier;

    public ETFTexture(ResourceLocation id) {
        this.thisIdentifier = id;
    }

    /**
     * Always false here, whereas ETF reports it per texture.
     */
    public boolean isEmissive() {
        return false;
    }

    public boolean isEnchanted() {
        return false;
    }
}
