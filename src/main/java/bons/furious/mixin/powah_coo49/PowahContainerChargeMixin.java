/*
 * Cancels Powah's chargeItemsInContainer at its head and returns PowahContainerCharge.charge with
 * the last argument false, but only when that patch is enabled.
 */
package bons.furious.mixin.powah_coo49;

import bons.furious.patch.powah_coo49.PowahContainerCharge;
import bons.furious.patch.powah_coo49.PowahContainerIdle;

import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import owmii.powah.forge.ForgeEnvHandler;

@Mixin(value = ForgeEnvHandler.class, remap = false)
public abstract class PowahContainerChargeMixin {

    @Inject(method = "chargeItemsInContainer(Lnet/minecraft/world/Container;JJ)J",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$powahContainerChargeStreamless(Container container, long maxReceive, long toOwn,
                                                     CallbackInfoReturnable<Long> cir) {
        // When PowahContainerIdle reports itself active for ForgeEnvHandler, this handler steps
        // aside and leaves the result to other injections on the same method.
        if (!PowahContainerCharge.enabled || PowahContainerIdle.active(ForgeEnvHandler.class)) return;
        cir.setReturnValue(PowahContainerCharge.charge(container, maxReceive, toOwn, false));
    }
}
