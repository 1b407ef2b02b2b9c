/*
 * Exposes AnimationController's tickOffset field as a double, read through bons$tickOffset by code
 * that casts a controller to this interface.
 */
package bons.furious.mixin.geckolib_lean;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import software.bernie.geckolib.core.animation.AnimationController;

@Mixin(value = AnimationController.class, remap = false)
public interface AnimationControllerTickOffsetAccessor {

	@Accessor(value = "tickOffset", remap = false)
	double bons$tickOffset();

}
