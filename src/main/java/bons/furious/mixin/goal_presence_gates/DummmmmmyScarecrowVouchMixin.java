/*
 * Wraps both goal constructions in Dummmmmmy's onEntityJoinWorld: an AvoidEntityGoal and a
 * NearestAttackableTargetGoal, each built with a predicate. Each wrapper builds its goal with the
 * original constructor first. It then vouches the goal under the shared dummmmmmyScarecrow key,
 * but only when the goal's class is named TargetDummyEntity.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Vouches the avoid and target goals that Dummmmmmy builds in {@code ModEvents#onEntityJoinWorld} against its
 * {@code TargetDummyEntity}. Goals for any other class pass through unchanged.
 */
@Mixin(targets = "net.mehvahdjukaar.dummmmmmy.common.ModEvents", remap = false)
public abstract class DummmmmmyScarecrowVouchMixin {

	/**
	 * The handlers are static because onEntityJoinWorld is static. require and allow of 1 demand
	 * exactly one constructor call with this six-argument signature.
	 */
	@WrapOperation(
			method = "onEntityJoinWorld(Lnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/PathfinderMob;Ljava/lang/Class;FDDLjava/util/function/Predicate;)Lnet/minecraft/world/entity/ai/goal/AvoidEntityGoal;"),
			require = 1,
			allow = 1
	)
	private static AvoidEntityGoal bons$vouchScarecrow(
			final PathfinderMob mob,
			final Class<?> entityClass,
			final float maxDistance,
			final double walkSpeedModifier,
			final double sprintSpeedModifier,
			final Predicate<?> predicate,
			final Operation<AvoidEntityGoal> operation
	) {
		// The goal is constructed before the check, so the predicate and speeds reach it unchanged
		// whether or not it is vouched.
		final AvoidEntityGoal goal = operation.call(mob, entityClass, maxDistance, walkSpeedModifier, sprintSpeedModifier, predicate);
		// A null class skips vouching instead of throwing in getName.
		return (entityClass != null && entityClass.getName().equals("net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity"))
				? GoalPresenceGates.vouch(GoalPresenceGates.dummmmmmyScarecrow, goal, entityClass)
				: goal;
	}

	/**
	 * The target-goal constructor is matched separately because its descriptor differs; it too
	 * must occur exactly once.
	 */
	@WrapOperation(
			method = "onEntityJoinWorld(Lnet/minecraft/world/entity/Entity;)V",
			at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/Mob;Ljava/lang/Class;IZZLjava/util/function/Predicate;)Lnet/minecraft/world/entity/ai/goal/target/NearestAttackableTargetGoal;"),
			require = 1,
			allow = 1
	)
	private static NearestAttackableTargetGoal bons$vouchDecoy(
			final Mob mob,
			final Class<?> entityClass,
			final int randomInterval,
			final boolean mustSee,
			final boolean mustReach,
			final Predicate<?> predicate,
			final Operation<NearestAttackableTargetGoal> operation
	) {
		final NearestAttackableTargetGoal goal = operation.call(mob, entityClass, randomInterval, mustSee, mustReach, predicate);
		// This uses the same dummmmmmyScarecrow key as the avoid goal, so both goals are vouched
		// under one key.
		return (entityClass != null && entityClass.getName().equals("net.mehvahdjukaar.dummmmmmy.common.TargetDummyEntity"))
				? GoalPresenceGates.vouch(GoalPresenceGates.dummmmmmyScarecrow, goal, entityClass)
				: goal;
	}

}
