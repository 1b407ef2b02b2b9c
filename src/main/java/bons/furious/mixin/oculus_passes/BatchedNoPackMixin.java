/*
 * Puts the batched entity rendering calls beginLevelRendering and endLevelRendering behind a
 * per-renderer NoPackBuffers.Frames gate. These calls are made inside handler methods that another
 * mixin adds to LevelRenderer. TargetHandler finds those handlers, and WrapOperation wraps each
 * call site so the original call runs only when the gate returns true. Because require and expect
 * are 0, loading continues if the handlers or calls are absent, and in that case nothing is gated.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.NoPackBuffers;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.irisshaders.batchedentityrendering.impl.RenderBuffersExt;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the batched-entity begin/end level rendering calls so they only run
 * when {@link NoPackBuffers.Frames} allows the frame boundary.
 */
@Mixin(value = LevelRenderer.class, priority = 1500, remap = false)
public abstract class BatchedNoPackMixin {
    /**
     * There is one instance per LevelRenderer, and both wrappers share it, so the begin and end
     * answers come from the same state.
     */
    @Unique
    private final NoPackBuffers.Frames bons$frames = new NoPackBuffers.Frames();

    @TargetHandler(
            mixin = "net.irisshaders.batchedentityrendering.mixin.MixinLevelRenderer",
            name = "batchedentityrendering$beginLevelRender"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/batchedentityrendering/impl/RenderBuffersExt;beginLevelRendering()V"),
            require = 0, expect = 0
    )
    private void bons$beginBatching(RenderBuffersExt instance, Operation<Void> original) {
        // When begin() returns false, beginLevelRendering is not called at all, while the rest of
        // the handler still runs.
        if (bons$frames.begin()) original.call(instance);
    }

    @TargetHandler(
            mixin = "net.irisshaders.batchedentityrendering.mixin.MixinLevelRenderer",
            name = "batchedentityrendering$endLevelRender"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(value = "INVOKE", target = "Lnet/irisshaders/batchedentityrendering/impl/RenderBuffersExt;endLevelRendering()V"),
            require = 0, expect = 0
    )
    private void bons$endBatching(RenderBuffersExt instance, Operation<Void> original) {
        // Likewise, endLevelRendering is skipped whenever end() returns false.
        if (bons$frames.end()) original.call(instance);
    }
}
