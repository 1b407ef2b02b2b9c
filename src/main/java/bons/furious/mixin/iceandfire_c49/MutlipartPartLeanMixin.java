/*
 * Replaces collideWithNearbyEntities on each multipart part with MultipartLean.collide while
 * MultipartLean.enabled is set; when the flag is clear, only the original method runs.
 */
package bons.furious.mixin.iceandfire_c49;

import bons.furious.patch.iceandfire_c49.MultipartLean;

import com.github.alexthe666.iceandfire.entity.EntityMutlipartPart;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = EntityMutlipartPart.class, remap = false)
public abstract class MutlipartPartLeanMixin {

	@WrapMethod(method = "collideWithNearbyEntities()V", remap = false)
	private void bons$leanCollide(final Operation<Void> operation) {
		if (!MultipartLean.enabled) {
			operation.call();
			return;
		}

		MultipartLean.collide((EntityMutlipartPart) (Object) this);
	}
}
