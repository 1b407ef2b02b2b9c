/*
 * Hands each animation tick that GeoModel.handleAnimations performs to PoseHold.tick. The call
 * passes every argument of AnimationProcessor.tickAnimation, plus the Operation and the instanceId
 * argument of handleAnimations. PoseHold decides on each call whether the original tick runs.
 * State kept between ticks lives in the Captures object held by this model.
 */
package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.PoseHold;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Priority 1100 sits above the Mixin default of 1000, which sets this mixin's order against other
 * GeoModel mixins left at the default.
 */
@Mixin(value = GeoModel.class, remap = false, priority = 1100)
public abstract class GeoModelPoseHoldMixin {

	/**
	 * There is one Captures per GeoModel instance, created with the model and passed to every tick
	 * that goes through it, whatever animatable is being ticked; instanceId is passed alongside it
	 * on each call.
	 */
	@Unique
	private final PoseHold.Captures bons$poseCaptures = new PoseHold.Captures();

	/**
	 * require = 0 lets the mixin load even when the tickAnimation call is not found;
	 * handleAnimations then ticks without this wrapper.
	 */
	@WrapOperation(
			method = "handleAnimations",
			require = 0,
			at = @At(value = "INVOKE", target = "Lsoftware/bernie/geckolib/core/animation/AnimationProcessor;tickAnimation(Lsoftware/bernie/geckolib/core/animatable/GeoAnimatable;Lsoftware/bernie/geckolib/core/animatable/model/CoreGeoModel;Lsoftware/bernie/geckolib/core/animation/AnimatableManager;DLsoftware/bernie/geckolib/core/animation/AnimationState;Z)V")
	)
	private void bons$holdDistantPose(
			final AnimationProcessor<?> processor,
			final GeoAnimatable animatable,
			final CoreGeoModel<?> model,
			final AnimatableManager<?> manager,
			final double animTime,
			final AnimationState<?> state,
			final boolean crashWhenMissing,
			final Operation<Void> operation,
			@Local(argsOnly = true) final long instanceId
	) {
		// instanceId is handleAnimations' own long argument, captured through @Local with argsOnly. The
		// original tick runs only if PoseHold calls operation.
		PoseHold.tick(this.bons$poseCaptures, processor, animatable, model, manager, animTime, state, crashWhenMissing, operation, instanceId);
	}

}
