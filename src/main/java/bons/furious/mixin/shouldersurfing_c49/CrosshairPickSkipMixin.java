/*
 * Replaces the shoulder surfing crosshair renderer's per-tick call to computeCrosshairOffset with
 * a guarded version. CrosshairPickSkip.skip decides from the API and the locked-target flag
 * whether the offset is computed at all, and when the computation is skipped, renderTick receives
 * null instead of an offset.
 */
package bons.furious.mixin.shouldersurfing_c49;

import bons.furious.patch.shouldersurfing_c49.CrosshairPickSkip;

import com.github.exopandora.shouldersurfing.api.client.IShoulderSurfing;
import com.github.exopandora.shouldersurfing.api.math.Vec2f;
import com.github.exopandora.shouldersurfing.client.renderer.CrosshairRenderer;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Skips the crosshair offset computation (yielding null) whenever CrosshairPickSkip says it is not needed. */
@Mixin(value = CrosshairRenderer.class, remap = false)
public abstract class CrosshairPickSkipMixin {

    @Shadow
    private static Vec2f computeCrosshairOffset(IShoulderSurfing api, Camera camera, Matrix4f projectionMatrix,
            Matrix4f poseMatrix, boolean hasLockedTarget, float partialTick) {
        // Never runs; the shadow binds to the renderer's own private static method, and the throw
        // only gives the stub a body.
        throw new AssertionError();
    }

    @Redirect(method = "renderTick(Lnet/minecraft/client/Camera;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;F)V",
            at = @At(value = "INVOKE",
            target = "Lcom/github/exopandora/shouldersurfing/client/renderer/CrosshairRenderer;computeCrosshairOffset(Lcom/github/exopandora/shouldersurfing/api/client/IShoulderSurfing;Lnet/minecraft/client/Camera;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;ZF)Lcom/github/exopandora/shouldersurfing/api/math/Vec2f;"),
            require = 1, allow = 1)
    private Vec2f bons$shouldersurfingC49SkipIdlePicks(final IShoulderSurfing api, final Camera camera,
            final Matrix4f projectionMatrix, final Matrix4f poseMatrix, final boolean hasLockedTarget,
            final float partialTick) {
        // Example: when skip returns true, null is returned and computeCrosshairOffset does not
        // run; when skip returns false, the real method runs with all six original arguments.
        return CrosshairPickSkip.skip(api, hasLockedTarget) ? null : computeCrosshairOffset(api, camera, projectionMatrix, poseMatrix, hasLockedTarget, partialTick);
    }
}
