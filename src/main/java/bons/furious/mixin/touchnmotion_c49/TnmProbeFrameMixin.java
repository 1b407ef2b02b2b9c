/*
 * Brackets every GameRenderer render call, calling TnmFrame.open at its head and TnmFrame.close at
 * each normal return, so the frame stays open while the render body runs.
 */
package bons.furious.mixin.touchnmotion_c49;

import bons.furious.patch.touchnmotion_c49.TnmFrame;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Opens a {@link TnmFrame} at the head of each GameRenderer render call and closes it on return.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class TnmProbeFrameMixin {

    @Inject(method = "m_109093_", at = @At("HEAD"))
    private void bons$touchnmotionC49FrameOpen(float partialTick, long nanoTime, boolean renderLevel,
                                               CallbackInfo ci) {
        TnmFrame.open();
    }

    /**
     * A RETURN injection fires before each return instruction; if the render method exits by an
     * exception, close is not reached.
     */
    @Inject(method = "m_109093_", at = @At("RETURN"))
    private void bons$touchnmotionC49FrameClose(float partialTick, long nanoTime, boolean renderLevel,
                                                CallbackInfo ci) {
        TnmFrame.close();
    }
}
