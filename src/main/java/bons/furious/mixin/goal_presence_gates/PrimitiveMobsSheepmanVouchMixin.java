/*
 * Wraps the one five-argument AvoidEntityGoal construction in the Sheepman's m_8099_. When the
 * goal avoids the class named ZombifiedPiglin, it is vouched under primitivemobsAvoid; anything
 * else is returned as built.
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
 * Vouches the {@code AvoidEntityGoal} that the Primitive Mobs {@code Sheepman} builds in {@code m_8099_} to
 * avoid Zombified Piglins. It shares the {@code primitivemobsAvoid} vouch key with the Goblin mixin.
 */
@Mixin(targets = "com.misanthropy.primitive_mobs.entity.passive.Sheepman", remap = false)
public abstract class PrimitiveMobsSheepmanVouchMixin {

	/**
	 * Unlike the Goblin handler, this one is an instance method because m_8099_ is one. require
	 * and allow of 1 demand exactly one matching constructor call.
	 */
	@WrapOperation(
		method = "m_8099_()V",
		at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/PathfinderMob;Ljava/lang/Class;FDD)Lnet/minecraft/world/entity/ai/goal/AvoidEntityGoal;"),
		require = 1,
		allow = 1
	)
	private AvoidEntityGoal bons$vouch(
		final PathfinderMob mob,
        final Class<?> entityClass,
        final float maxDistance,
        final double walkSpeedModifier,
        final double sprintSpeedModifier,
        final Operation<AvoidEntityGoal> operation
	) {
		// Building the goal first leaves the original arguments untouched for every avoided class.
		final AvoidEntityGoal goal = operation.call(mob, entityClass, maxDistance, walkSpeedModifier, sprintSpeedModifier);
		// Even the vanilla ZombifiedPiglin is matched by class name, in the same way as the modded
		// classes; a null class skips vouching.
		return (entityClass != null && entityClass.getName().equals("net.minecraft.world.entity.monster.ZombifiedPiglin"))
				? GoalPresenceGates.vouch(GoalPresenceGates.primitivemobsAvoid, goal, entityClass)
				: goal;
	}

}
