/*
 * After Material's m_119194_ returns a vertex consumer, may swap it for one bound to an ETF
 * texture variant. The sprite is read from an expander result through
 * SpriteCoordinateExpanderAccessor, and its id is looked up against the current entity state. A
 * new render type is built with the caller's own creator function, and its consumer is taken from
 * the same buffer source. Any step that yields null leaves the original return value in place.
 */
package bons.furious.mixin.etf;

import bons.furious.patch.etf.SpriteTextureIds;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SpriteCoordinateExpander;
import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import traben.entity_texture_features.features.ETFManager;
import traben.entity_texture_features.features.ETFRenderContext;
import traben.entity_texture_features.features.texture_handlers.ETFTexture;

@Mixin(value = Material.class, remap = false)
public abstract class SpriteTextureVariantMixin {
    @Inject(method = "m_119194_", at = @At("RETURN"), cancellable = true)
    private void bons$modifyIfRequired(MultiBufferSource multiBufferSource, Function<ResourceLocation, RenderType> vertexConsumerCreator, CallbackInfoReturnable<VertexConsumer> cir) {
        // Only expander results carry a sprite to read, so any other consumer type is returned
        // untouched.
        if (cir.getReturnValue() instanceof SpriteCoordinateExpander coordinateExpander) {
            ResourceLocation originalId = SpriteTextureIds.of(((SpriteCoordinateExpanderAccessor) coordinateExpander).bons$sprite()
                    .m_245424_().m_246162_());
            ETFTexture texture = ETFManager.getInstance().getETFTextureVariant(originalId, ETFRenderContext.getCurrentEntityState());
            // A swap is needed when the looked-up id differs from the sprite's, or when the
            // texture is emissive or enchanted even with the same id.
            if (!originalId.equals(texture.thisIdentifier) || texture.isEmissive() || texture.isEnchanted()) {
                ETFRenderContext.preventRenderLayerTextureModify();
                RenderType renderLayer = vertexConsumerCreator.apply(texture.thisIdentifier);
                ETFRenderContext.allowRenderLayerTextureModify();
                if (renderLayer != null) {
                    VertexConsumer consumer = multiBufferSource.m_6299_(renderLayer);
                    // A null render type or consumer falls back to the consumer the method first
                    // returned.
                    if (consumer != null) {
                        cir.setReturnValue(consumer);
                    }
                }
            }
        }
    }
}
