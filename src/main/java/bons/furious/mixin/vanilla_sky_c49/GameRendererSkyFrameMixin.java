/*
 * Brackets GameRenderer's m_109093_ by calling SkySample.beginFrame at its head and
 * SkySample.endFrame at its return, so every sample taken during that call falls inside one frame
 * of the memo.
 */
package bons.furious.mixin.vanilla_sky_c49;

import bons.furious.patch.vanilla_sky_c49.SkySample;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets each GameRenderer render call as one frame of the {@link SkySample} frame memo.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class GameRendererSkyFrameMixin {

    @Inject(method = "m_109093_", at = @At("HEAD"))
    private void bons$skyFrameBegin(final float partialTick, final long nanoTime, final boolean renderLevel, final CallbackInfo ci) {
        SkySample.beginFrame();
    }

    /**
     * A RETURN injection fires at each normal return; an exception thrown out of m_109093_ skips
     * it, and endFrame is then not called for that frame.
     */
    @Inject(method = "m_109093_", at = @At("RETURN"))
    private void bons$skyFrameEnd(final float partialTick, final long nanoTime, final boolean renderLevel, final CallbackInfo ci) {
        SkySample.endFrame();
    }
}
