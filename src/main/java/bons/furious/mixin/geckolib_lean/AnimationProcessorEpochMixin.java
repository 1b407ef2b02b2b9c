package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.PoseHoldEpoch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.core.animatable.model.CoreBakedGeoModel;
import software.bernie.geckolib.core.animation.AnimationProcessor;

/**
 * Counts {@code setActiveModel} calls on the processor, so a held pose can tell whether the active model
 * changed since it was recorded.
 */
@Mixin(value = AnimationProcessor.class, remap = false)
public abstract class AnimationProcessorEpochMixin implements PoseHoldEpoch {

	/**
	 * Starts at 0 per processor and only ever increments. A switch is detected by inequality, not
	 * by order, so int wraparound does no harm.
	 */
	@Unique
	private int bons$epoch;

	/**
	 * Counted at HEAD, so the epoch moves even when the same model is set again.
	 */
	@Inject(method = "setActiveModel", at = @At("HEAD"))
	private void bons$countModelSwitch(final CoreBakedGeoModel model, final CallbackInfo info) {
		this.bons$epoch++;
	}

	@Override
	public int bons$poseEpoch() {
		return this.bons$epoch;
	}

}
