package bons.furious.mixin.dungeonsdelight_coo49;

import bons.furious.patch.dungeonsdelight_coo49.TenacityIntervalHolder;
import bons.furious.patch.dungeonsdelight_coo49.TenacityIntervals;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.yirmiri.dungeonsdelight.common.effect.TenacityEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MobEffectInstance.class, remap = false)
public abstract class MobEffectInstanceTenacityMixin {
    /**
     * Replaces the effect's tick check only for tenacity on an entity that carries a recorded
     * interval; every other case calls the original.
     */
    @WrapOperation(method = "m_19552_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/effect/MobEffect;m_6584_(II)Z"),
            require = 1, allow = 1)
    private boolean bons$ownTenacityInterval(MobEffect effect, int duration, int amplifier,
                                            Operation<Boolean> original,
                                            @Local(argsOnly = true) LivingEntity entity) {
        if (TenacityIntervals.enabled
                && effect instanceof TenacityEffect
                && entity instanceof TenacityIntervalHolder h) {
            int interval = h.bons$tenacityInterval();
            // Zero is the field's default and means nothing has been recorded yet, so the effect's
            // own check runs instead of tick getting a zero interval.
            if (interval != 0) {
                return TenacityIntervals.tick(duration, amplifier, interval);
            }
        }
        return original.call(effect, duration, amplifier);
    }
}
