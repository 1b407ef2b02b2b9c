/*
 * Every five-argument AvoidEntityGoal built in the handler goes through this wrapper. The goal is
 * always built by the original constructor first, and only the returned value may differ: for the
 * two matching classes, the handler stores whatever vouch returns.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Vouches the {@code AvoidEntityGoal}s Alex's Mobs builds in {@code onEntityFinalizeSpawn} that avoid Snow
 * Leopards or Tigers. Goals avoiding any other class pass through unchanged.
 */
@Mixin(targets = "com.github.alexthe666.alexsmobs.event.ServerEvents", remap = false)
public abstract class AlexsMobsCreeperAvoidVouchMixin {

	/**
	 * allow and require of 2 make loading fail unless the handler contains exactly two constructor
	 * calls with this five-argument signature.
	 */
	@WrapOperation(
			method = "onEntityFinalizeSpawn(Lnet/minecraftforge/event/entity/living/MobSpawnEvent$FinalizeSpawn;)V",
			at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/PathfinderMob;Ljava/lang/Class;FDD)Lnet/minecraft/world/entity/ai/goal/AvoidEntityGoal;"),
			allow = 2,
			require = 2
	)
	private AvoidEntityGoal bons$vouch(
			final PathfinderMob mob,
			final Class<?> entityClass,
			final float maxDistance,
			final double walkSpeedModifier,
			final double sprintSpeedModifier,
			final Operation<AvoidEntityGoal> operation
	) {
		// Constructing first keeps the original arguments and effects for every goal, whether it
		// is vouched or not.
		final AvoidEntityGoal goal = operation.call(mob, entityClass, maxDistance, walkSpeedModifier, sprintSpeedModifier);
		// Classes are compared by name, so the mixin needs no compile-time reference to Alex's
		// Mobs. A null class becomes the empty string, matches nothing and yields the plain goal.
		final String className = entityClass == null ? "" : entityClass.getName();
		// Both matching classes use the same alexsmobsCreeperAvoid key.
		return (className.equals("com.github.alexthe666.alexsmobs.entity.EntitySnowLeopard")
				|| className.equals("com.github.alexthe666.alexsmobs.entity.EntityTiger"))
				? GoalPresenceGates.vouch(GoalPresenceGates.alexsmobsCreeperAvoid, goal, entityClass)
				: goal;
	}

}
