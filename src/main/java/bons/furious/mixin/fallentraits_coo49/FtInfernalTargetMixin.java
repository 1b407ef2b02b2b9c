/*
 * Inside NearestAttackableTargetGoal's m_26073_, passes the double returned by m_7623_ through
 * FtInfernal.clamp together with the goal's f_26135_ field. The clamped result is used in place of
 * the original value.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtInfernal;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = NearestAttackableTargetGoal.class, remap = false)
public abstract class FtInfernalTargetMixin extends TargetGoal {
    /**
     * Extending TargetGoal is what makes the inherited f_26135_ reachable; this constructor exists
     * only so the class compiles against TargetGoal's constructor.
     */
    private FtInfernalTargetMixin(Mob mob, boolean mustSee) {
        super(mob, mustSee);
    }

    @ModifyExpressionValue(method = "m_26073_()V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/goal/target/NearestAttackableTargetGoal;m_7623_()D"),
            require = 1, allow = 1)
    private double bons$fallentraitsCoo49InfernalTargetRange(double value) {
        return FtInfernal.clamp(f_26135_, value);
    }
}
