/*
 * Calls TnmFrame.armMemo at the start of every GameRenderer render call.
 */
package bons.furious.mixin.touchnmotion_c49;

import bons.furious.patch.touchnmotion_c49.TnmFrame;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Arms the {@link TnmFrame} memo at the head of each GameRenderer render call.
 */
@Mixin(value = GameRenderer.class, remap = false)
public abstract class TnmMemoFrameMixin {

    /**
     * With remap = false the method name is used exactly as written, so it must match the name in
     * the runtime class.
     */
    @Inject(method = "m_109093_", at = @At("HEAD"))
    private void bons$touchnmotionC49MemoArm(float partialTick, long nanoTime, boolean renderLevel,
                                             CallbackInfo ci) {
        // No condition guards this: it runs on every call, before any of the render body.
        TnmFrame.armMemo();
    }
}
