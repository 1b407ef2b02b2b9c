/*
 * Calls RadarPacing.frame at the head of each GameRenderer.m_109093_ call, before that method does
 * its own work. The partial tick, time and flag parameters are present only to match the target's
 * signature and are not used.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Report each rendered frame to {@link RadarPacing}.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class MmHiddenFrameMixin {

    @Inject(
            method = "m_109093_",
            at = @At("HEAD")
    )
    private void bons$xaerominimapC49Frame(float partialTicks, long finishNanoTime, boolean renderLevel, CallbackInfo ci) {
        RadarPacing.frame();
    }
}
