/*
 * Wraps the single five-argument AvoidEntityGoal construction in Primitive Mobs' onEntityJoin.
 * When the avoided class is named Goblin, the built goal goes to GoalPresenceGates.vouch; any
 * other goal comes back as built.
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
 * Vouches the {@code AvoidEntityGoal} that Primitive Mobs builds in {@code onEntityJoin} to avoid Goblins. It
 * shares the {@code primitivemobsAvoid} vouch key with the Sheepman mixin.
 */
@Mixin(targets = "com.misanthropy.primitive_mobs.core.PrimitiveMobsEvents", remap = false)
public abstract class PrimitiveMobsGoblinVouchMixin {

	/**
	 * The handler is static because onEntityJoin is static. require and allow of 1 fail loading
	 * unless exactly one matching constructor call exists.
	 */
	@WrapOperation(
			method = "onEntityJoin(Lnet/minecraftforge/event/entity/EntityJoinLevelEvent;)V",
			at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/PathfinderMob;Ljava/lang/Class;FDD)Lnet/minecraft/world/entity/ai/goal/AvoidEntityGoal;"),
			require = 1,
			allow = 1
	)
	private static AvoidEntityGoal bons$vouch(
			final PathfinderMob mob,
			final Class<?> entityClass,
			final float maxDistance,
			final double walkSpeedModifier,
			final double sprintSpeedModifier,
			final Operation<AvoidEntityGoal> operation
	) {
		// The original constructor runs first, so vouch always receives a goal already built from
		// the original arguments.
		final AvoidEntityGoal goal = operation.call(mob, entityClass, maxDistance, walkSpeedModifier, sprintSpeedModifier);
		// The name check keeps the mixin free of compile-time references to Primitive Mobs, and a
		// null class returns the plain goal.
		return (entityClass != null && entityClass.getName().equals("com.misanthropy.primitive_mobs.entity.monster.Goblin"))
				? GoalPresenceGates.vouch(GoalPresenceGates.primitivemobsAvoid, goal, entityClass)
				: goal;
	}

}
