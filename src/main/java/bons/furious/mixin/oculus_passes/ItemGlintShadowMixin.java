/*
 * Filters the return value of ItemStack's foil check, so an item reports no glint while the
 * ITEM_GLINT skip holds on the render thread.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.ShadowSkips;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Reports no foil on items while {@link ShadowSkips#ITEM_GLINT} skips on the
 * render thread.
 */
@Mixin(value = ItemStack.class, priority = 1500, remap = false)
public abstract class ItemGlintShadowMixin {
    @ModifyReturnValue(
            method = "m_41790_", // hasFoil
            at = @At("RETURN"), require = 0
    )
    private boolean bons$shadowGlint(boolean original) {
        // An item without foil stays without it, and one with foil loses it only when
        // skipOnRenderThread() is true; with require = 0, a missing target leaves foil unchanged.
        return original && !ShadowSkips.ITEM_GLINT.skipOnRenderThread();
    }
}
