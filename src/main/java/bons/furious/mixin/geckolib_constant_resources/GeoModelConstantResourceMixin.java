/*
 * Redirects the three inner lookups that GeoModel makes for its model, texture and animation
 * locations through ConstantResources.get. Each wrapper passes on the GeoModel, the animatable, a
 * kind constant and the Operation for the original call. ConstantResources then decides whether
 * the original lookup runs or a location of its own is returned. The three handlers differ only in
 * the outer method they hook and the constant they pass.
 */
package bons.furious.mixin.geckolib_constant_resources;

import bons.furious.patch.geckolib_constant_resources.ConstantResources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;

/**
 * remap = false tells Mixin not to remap the targets, which are GeckoLib methods named by their
 * plain names and descriptors.
 */
@Mixin(value = GeoModel.class, remap = false)
public abstract class GeoModelConstantResourceMixin {

	// Resource kinds: 0 = model, 1 = texture, 2 = animation.
	@WrapOperation(
			method = "getModelResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;",
			at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getModelResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"),
			require = 1,
			allow = 1
	)
	private ResourceLocation bons$modelResource(final GeoModel<?> model, final GeoAnimatable animatable, final Operation<ResourceLocation> operation) {
		// require and allow of 1 pin this to exactly one inner getModelResource(GeoAnimatable)
		// call in the renderer-aware overload; finding none, or more than one, fails the
		// injection.
		return ConstantResources.get(model, animatable, ConstantResources.MODEL, operation);
	}

	@WrapOperation(
			method = "getTextureResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;",
			at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getTextureResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"),
			require = 1,
			allow = 1
	)
	private ResourceLocation bons$textureResource(final GeoModel<?> model, final GeoAnimatable animatable, final Operation<ResourceLocation> operation) {
		// The outer method's GeoRenderer argument is not forwarded, so ConstantResources sees only
		// the model and the animatable.
		return ConstantResources.get(model, animatable, ConstantResources.TEXTURE, operation);
	}

	@WrapOperation(
			method = "getAnimation(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Ljava/lang/String;)Lsoftware/bernie/geckolib/core/animation/Animation;",
			at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getAnimationResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"),
			require = 1,
			allow = 1
	)
	private ResourceLocation bons$animationResource(final GeoModel<?> model, final GeoAnimatable animatable, final Operation<ResourceLocation> operation) {
		// The wrapped getAnimationResource call sits inside getAnimation(GeoAnimatable, String)
		// rather than in a resource-returning overload, and the String argument is not forwarded.
		return ConstantResources.get(model, animatable, ConstantResources.ANIMATION, operation);
	}

}
