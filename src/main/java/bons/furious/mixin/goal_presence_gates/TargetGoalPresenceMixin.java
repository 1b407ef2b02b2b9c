/*
 * Gives NearestAttackableTargetGoal an int presence value through GoalPresenceGates.Vouched and
 * wraps m_26073_. At presence 0 the original runs. Otherwise GoalPresenceGates.findTarget receives
 * the presence, the m_9236_ result of the inherited f_26135_ field, the target class, a supplier
 * of f_26050_ and the Operation.
 */
package bons.furious.mixin.goal_presence_gates;

import bons.furious.patch.goal_presence_gates.GoalPresenceGates;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Extending TargetGoal makes f_26135_, which is declared there, reachable without a shadow field.
 */
@Mixin(value = NearestAttackableTargetGoal.class, remap = false)
public abstract class TargetGoalPresenceMixin extends TargetGoal implements GoalPresenceGates.Vouched {

	@Shadow
	@Final
	protected Class<?> f_26048_;

	@Shadow
	protected LivingEntity f_26050_;

	/**
	 * Zero by default, which keeps goals that are never given a presence on the original path.
	 */
	@Unique
	private int bons$presence;

	// Only needed to extend TargetGoal; never called.
	private TargetGoalPresenceMixin(final Mob mob) {
		super(mob, false, false);
	}

	@WrapMethod(method = "m_26073_")
	private void bons$presenceGate(final Operation<Void> operation) {
		if (this.bons$presence == 0) {
			operation.call();
			// Returning here stops the goal from also going through findTarget after the original
			// has already run.
			return;
		}

		// f_26050_ is read through a supplier at the moment findTarget asks for it, not when the
		// gate is entered.
		GoalPresenceGates.findTarget(this.bons$presence, this.f_26135_.m_9236_(), this.f_26048_, () -> this.f_26050_, operation);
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
