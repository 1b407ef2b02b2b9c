/*
 * Mixin accessor that exposes the sprite held in a SpriteCoordinateExpander's f_110796_ field;
 * SpriteTextureVariantMixin casts expanders to it to read that sprite.
 */
package bons.furious.mixin.etf;

import net.minecraft.client.renderer.SpriteCoordinateExpander;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = SpriteCoordinateExpander.class, remap = false)
public interface SpriteCoordinateExpanderAccessor {
    @Accessor("f_110796_")
    TextureAtlasSprite bons$sprite();
}
