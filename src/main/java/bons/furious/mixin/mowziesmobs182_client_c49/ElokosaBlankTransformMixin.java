/*
 * Wraps the GeoRenderer.reRender call inside the Elokosa transform layer's render method. It
 * forwards every argument, plus the original operation, to ElokosaTransform.reRender. The wrapper
 * never calls the operation itself, so ElokosaTransform decides whether and how the original
 * re-render runs. @Pseudo lets the mixin name a target class by string even though that class may
 * not be present.
 */
package bons.furious.mixin.mowziesmobs182_client_c49;

import bons.furious.patch.mowziesmobs182_client_c49.ElokosaTransform;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Routes the Elokosa transform layer's re-render through ElokosaTransform.
 */
@Pseudo
@Mixin(targets = "com.bobmowzie.mowziesmobs.client.render.entity.layer.ElokosaTransformGeoLayer", remap = false)
public abstract class ElokosaBlankTransformMixin {

	/**
	 * Wrapper parameters follow the reRender descriptor. The receiver renderer comes first, then
	 * the model, pose stack, buffer source, animatable, render type, vertex consumer, partial
	 * tick, light, overlay and the four colour components, with the Operation last.
	 * Operation<Void> fits the void reRender call, and require and allow of 1 demand exactly one
	 * such call in render.
	 */
	@WrapOperation(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/bobmowzie/mowziesmobs/server/entity/elokosa/EntityElokosa;Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lnet/minecraft/client/renderer/RenderType;Lnet/minecraft/client/renderer/MultiBufferSource;Lcom/mojang/blaze3d/vertex/VertexConsumer;FII)V",
				   at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/renderer/GeoRenderer;reRender(Lsoftware/bernie/geckolib/cache/object/BakedGeoModel;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lnet/minecraft/client/renderer/RenderType;Lcom/mojang/blaze3d/vertex/VertexConsumer;FIIFFFF)V", remap = false),
				   require = 1, allow = 1, remap = false)
	private void bons$m182BlankTransform(GeoRenderer<?> renderer, BakedGeoModel model, PoseStack pose, MultiBufferSource bs, GeoAnimatable entity, RenderType type, VertexConsumer vertexes, float partialTick, int light, int overlay, float red, float green, float blue, float alpha, Operation<Void> old) {
		// Nothing is returned because reRender is void. Any change to the arguments must keep
		// their order matching both the descriptor and ElokosaTransform.reRender.
		ElokosaTransform.reRender(renderer, model, pose, bs, entity, type, vertexes, partialTick, light, overlay, red, green, blue, alpha, old);
	}

}
