/*
 * Calls RadarPacing.drawing at the start of every MinimapRenderer.renderMinimap. Together with the
 * frame call from MmHiddenFrameMixin, RadarPacing receives one signal per rendered frame and one
 * per renderMinimap call.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.render.MinimapRenderer;

/**
 * Mark the frames that actually drew the map. See {@link RadarPacing}.
 */
@Mixin(value = MinimapRenderer.class, remap = false)
public abstract class MmMinimapDrawnMixin {

    @Inject(
            method = "renderMinimap",
            require = 1,
            allow = 1,
            at = @At("HEAD")
    )
    private void bons$xaerominimapC49Drawn(CallbackInfo ci) {
        RadarPacing.drawing();
    }
}
