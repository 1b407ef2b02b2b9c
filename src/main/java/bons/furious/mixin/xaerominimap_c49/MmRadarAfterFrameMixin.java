/*
 * Calls RadarPacing.afterFrame at each return of GameRenderer's m_109093_, so work that
 * RadarPacing deferred runs once that frame's render call has finished.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Run the radar rebuild that {@link RadarPacing} held back, right after the frame.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class MmRadarAfterFrameMixin {

    @Inject(
            method = "m_109093_",
            at = @At("RETURN")
    )
    private void bons$xaerominimapC49AfterFrame(float partialTicks, long finishNanoTime, boolean renderLevel, CallbackInfo ci) {
        // This is not reached when m_109093_ exits by throwing.
        RadarPacing.afterFrame();
    }
}
