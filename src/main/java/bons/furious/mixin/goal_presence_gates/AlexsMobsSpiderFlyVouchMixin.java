/*
 * Sends the Fly-targeting goal among the NearestAttackableTargetGoal constructions in Alex's Mobs'
 * spawn handler to GoalPresenceGates.vouch under the alexsmobsSpiderFly key. Every other goal
 * built there is returned exactly as constructed.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Vouches the {@code NearestAttackableTargetGoal} that Alex's Mobs builds in {@code onEntityFinalizeSpawn} to
 * target Flies. The other target goals built there pass through unchanged.
 */
@Mixin(targets = "com.github.alexthe666.alexsmobs.event.ServerEvents", remap = false)
public abstract class AlexsMobsSpiderFlyVouchMixin {

	/**
	 * allow and require of 4 make loading fail unless exactly four constructor calls with this
	 * six-argument, predicate-taking signature exist in the handler; each of them passes through
	 * this wrapper.
	 */
	@WrapOperation(
			method = "onEntityFinalizeSpawn(Lnet/minecraftforge/event/entity/living/MobSpawnEvent$FinalizeSpawn;)V",
			at = @At(value = "NEW", target = "(Lnet/minecraft/world/entity/Mob;Ljava/lang/Class;IZZLjava/util/function/Predicate;)Lnet/minecraft/world/entity/ai/goal/target/NearestAttackableTargetGoal;"),
			allow = 4,
			require = 4
	)
	private NearestAttackableTargetGoal bons$vouch(
			final Mob mob,
			final Class<?> entityClass,
			final int randomInterval,
			final boolean mustSee,
			final boolean mustReach,
			final Predicate<?> predicate,
			final Operation<NearestAttackableTargetGoal> operation
	) {
		// The original constructor always runs first with unchanged arguments, so goals for other
		// classes come back exactly as built.
		final NearestAttackableTargetGoal goal = operation.call(mob, entityClass, randomInterval, mustSee, mustReach, predicate);
		// The null check comes first, so a null class returns the plain goal instead of throwing
		// in getName. Comparing by name avoids a compile-time reference to Alex's Mobs.
		return (entityClass != null && entityClass.getName().equals("com.github.alexthe666.alexsmobs.entity.EntityFly"))
				? GoalPresenceGates.vouch(GoalPresenceGates.alexsmobsSpiderFly, goal, entityClass)
				: goal;
	}

}
