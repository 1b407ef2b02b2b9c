/*
 * Wraps the RenderSystem.limitDisplayFPS call in Minecraft.m_91383_. When pacing is enabled, the
 * frame-rate limit goes to FramePacer instead.
 */
package bons.furious.mixin.frame_pacing;

import bons.pure.pacing.FramePacer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import net.minecraft.client.Minecraft;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Minecraft's frame loop (runTick) limits the frame rate right after the display update; with frame pacing on, the
 * limiter is queued as a render call instead, so it runs at the display update. When it cannot be queued the stock
 * call runs.
 */
@Mixin(value = Minecraft.class, remap = false)
public abstract class MinecraftFramePacingMixin {
    @WrapOperation(method = "m_91383_(Z)V", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/systems/RenderSystem;limitDisplayFPS(I)V"), require = 0)
    private void bons$queueLimiter(int framerateLimit, Operation<Void> original) {
        // isEnabled is checked first, so queueLimiter is never called while pacing is off. The
        // stock limiter runs when pacing is off or when queueLimiter returns null. For example,
        // with pacing on and a limit of 60, a non-null result means limitDisplayFPS(60) is not
        // called here.
        if (!FramePacer.isEnabled() || FramePacer.queueLimiter(framerateLimit) == null) original.call(framerateLimit);
    }
}
