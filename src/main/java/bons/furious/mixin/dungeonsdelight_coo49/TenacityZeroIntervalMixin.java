package bons.furious.mixin.dungeonsdelight_coo49;

import bons.furious.patch.dungeonsdelight_coo49.TenacityGuard;

import net.yirmiri.dungeonsdelight.common.effect.TenacityEffect;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TenacityEffect.class, remap = false)
public abstract class TenacityZeroIntervalMixin {
    @Shadow
    int applyInterval;

    /**
     * Returns true and skips the original check whenever TenacityGuard.zeroDivisor flags
     * applyInterval and amplifier; otherwise the original body runs.
     */
    @Inject(method = "m_6584_", at = @At("HEAD"), cancellable = true)
    private void bons$tenacityZeroInterval(int duration, int amplifier, CallbackInfoReturnable<Boolean> cir) {
        if (TenacityGuard.zeroDivisor(applyInterval, amplifier)) cir.setReturnValue(true);
    }
}
