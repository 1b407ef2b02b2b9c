/*
 * Gives AvoidEntityGoal an int presence value through the GoalPresenceGates.Vouched interface and
 * wraps m_8036_. While presence is 0 the original method answers. Any other value sends the
 * decision to GoalPresenceGates.avoidCanUse, together with the shadowed fields.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AvoidEntityGoal.class, remap = false)
public abstract class AvoidEntityGoalPresenceMixin implements GoalPresenceGates.Vouched {

	@Shadow
	@Final
	protected PathfinderMob f_25015_;

	@Shadow
	protected LivingEntity f_25016_;

	@Shadow
	@Final
	protected Class<?> f_25020_;

	/**
	 * The value starts at 0 for every goal, so a goal whose presence is never set keeps the
	 * original behaviour.
	 */
	@Unique
	private int bons$presence;

	@WrapMethod(method = "m_8036_")
	private boolean bons$presenceGate(final Operation<Boolean> operation) {
		if (this.bons$presence == 0) {
			return operation.call();
		}

		// The LivingEntity field is passed as a supplier, so avoidCanUse reads it when it asks for
		// it rather than when the gate is entered.
		return GoalPresenceGates.avoidCanUse(this.bons$presence, this.f_25015_.m_9236_(), this.f_25020_, () -> this.f_25016_, operation);
	}

	@Override
	public int bons$presence() {
		return this.bons$presence;
	}

	@Override
	public void bons$presence(final int presence) {
		this.bons$presence = presence;
	}

}
