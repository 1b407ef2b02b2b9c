/*
 * In both dragon targeting goals, the AABB call taking three doubles inside m_7255_ has its y
 * argument replaced by DragonSearchHeight.height(y), while the receiving box, x and z pass through
 * unchanged.
 */
package bons.furious.mixin.iceandfire_ai_c49;

import bons.furious.patch.iceandfire_ai_c49.DragonSearchHeight;

import com.github.alexthe666.iceandfire.entity.ai.DragonAITarget;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITargetNonTamed;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = { DragonAITarget.class, DragonAITargetNonTamed.class }, remap = false)
public abstract class DragonTargetSearchMixin {

	@WrapOperation(method = "m_7255_(D)Lnet/minecraft/world/phys/AABB;", remap = false, at = @At(
		value = "INVOKE",
		target = "Lnet/minecraft/world/phys/AABB;m_82377_(DDD)Lnet/minecraft/world/phys/AABB;",
		remap = false))
	private AABB bons$searchHeight(final AABB box, final double x, final double y, final double z, final Operation<AABB> operation) {
		// With no ordinal or require limit set, every matching call in the method is wrapped this
		// way.
		return operation.call(box, x, DragonSearchHeight.height(y), z);
	}
}
