/*
 * Hands the texture lookup inside GeoModel's renderer-aware getTextureResource overload to
 * ConstantResources.texture. Because that method receives the Operation, it decides whether the
 * original lookup runs.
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
 * Routes {@link software.bernie.geckolib.model.GeoModel#getTextureResource} lookups through
 * {@link ConstantResources#texture}.
 */
@Mixin(value = GeoModel.class, remap = false)
public abstract class GeoModelTextureTemplateMixin {

	/**
	 * GeoModelConstantResourceMixin wraps this same invocation, and MixinExtras chains
	 * WrapOperation handlers on one call, so the Operation here may lead into that wrapper rather
	 * than straight to the original.
	 */
	@WrapOperation(
			method = "getTextureResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/renderer/GeoRenderer;)Lnet/minecraft/resources/ResourceLocation;",
			at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/model/GeoModel;getTextureResource(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;)Lnet/minecraft/resources/ResourceLocation;"),
			require = 1,
			allow = 1
	)
	private ResourceLocation bons$textureTemplate(final GeoModel<?> model, final GeoAnimatable animatable, final Operation<ResourceLocation> operation) {
		// Only the model, the animatable and the Operation are passed on; no kind constant is
		// needed because this path handles textures alone.
		return ConstantResources.texture(model, animatable, operation);
	}

}
