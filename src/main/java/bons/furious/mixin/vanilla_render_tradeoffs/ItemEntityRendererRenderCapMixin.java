/*
 * Passes the copy count computed by the item entity renderer through ItemRenderCap.cap and returns
 * its result instead.
 */
package bons.furious.mixin.vanilla_render_tradeoffs;

import bons.furious.patch.vanilla_render_tradeoffs.ItemRenderCap;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.renderer.entity.ItemEntityRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Caps how many copies of a dropped stack's model get drawn.
 */
@Mixin(value = ItemEntityRenderer.class, remap = false)
public abstract class ItemEntityRendererRenderCapMixin {

    /**
     * Applied at every return of that method, so each path out of it is capped.
     */
    @ModifyReturnValue(method = "m_115042_", at = @At("RETURN"))
    private int bons$renderCap(final int count) {
        return ItemRenderCap.cap(count);
    }
}
