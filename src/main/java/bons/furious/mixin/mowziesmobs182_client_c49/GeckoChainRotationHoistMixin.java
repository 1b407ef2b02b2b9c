/*
 * Wraps the getModelRenderMatrix call made in GeckoDynamicChain.setChainFromRenderPos and lets
 * ChainHoist.renderMatrix produce the matrix from the renderer, the original operation and a
 * shared LocalRef. The @Share key makes the LocalRef a local of each setChainFromRenderPos
 * invocation, visible to handlers in this class that use the same key. A value stored in it lasts
 * only for that one call.
 */
package bons.furious.mixin.mowziesmobs182_client_c49;

import bons.furious.patch.mowziesmobs182_client_c49.ChainHoist;

import com.bobmowzie.mowziesmobs.client.model.tools.dynamics.GeckoDynamicChain;
import com.bobmowzie.mowziesmobs.client.render.entity.MowzieGeoEntityRenderer;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the model render matrix lookup in setChainFromRenderPos through
 * ChainHoist, sharing the matrix across the method call.
 */
@Mixin(value = GeckoDynamicChain.class, remap = false)
public abstract class GeckoChainRotationHoistMixin {

	/**
	 * Full descriptor of setChainFromRenderPos: two MowzieGeoBone arrays, a double and the
	 * renderer. It must match the target exactly, or the injection fails under require 1.
	 */
	private static final String TARGET = "setChainFromRenderPos([Lcom/bobmowzie/mowziesmobs/client/model/tools/geckolib/MowzieGeoBone;[Lcom/bobmowzie/mowziesmobs/client/model/tools/geckolib/MowzieGeoBone;DLcom/bobmowzie/mowziesmobs/client/render/entity/MowzieGeoEntityRenderer;)V";

	@WrapOperation(method = TARGET,
				   at = @At(value = "INVOKE", target = "Lcom/bobmowzie/mowziesmobs/client/render/entity/MowzieGeoEntityRenderer;getModelRenderMatrix()Lorg/joml/Matrix4f;", remap = false),
				   require = 1, allow = 1, remap = false)
	private Matrix4f bons$m182RenderMatrix(MowzieGeoEntityRenderer<?> renderer, Operation<Matrix4f> original, @Share("bons$m182RenderMatrix") LocalRef<Matrix4f> renderMatrix) {
		// Whatever matrix ChainHoist returns is used by the target in place of the renderer's own
		// result.
		return ChainHoist.renderMatrix(renderer, original, renderMatrix);
	}

}
