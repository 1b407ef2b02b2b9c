/*
 * Takes over Powah's chargeItemsInContainer whenever PowahContainerIdle is enabled, always
 * cancelling the original body. Limits that are not positive return 0 at once. Any other case is
 * passed to PowahContainerCharge.charge with its last flag set to true.
 */
package bons.furious.mixin.powah_coo49;

import bons.furious.patch.powah_coo49.PowahContainerCharge;
import bons.furious.patch.powah_coo49.PowahContainerIdle;

import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import owmii.powah.forge.ForgeEnvHandler;

@Mixin(value = ForgeEnvHandler.class, remap = false)
public abstract class PowahContainerIdleMixin {

    @Inject(method = "chargeItemsInContainer(Lnet/minecraft/world/Container;JJ)J",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$powahContainerChargeIdleSkip(Container container, long maxReceive, long toOwn,
                                                   CallbackInfoReturnable<Long> cir) {
        if (!PowahContainerIdle.enabled) return;
        // For example, maxReceive 0 or toOwn -5 yields 0 without the container being passed to the
        // charge helper.
        if (maxReceive <= 0L || toOwn <= 0L) {
            cir.setReturnValue(0L);
            return;
        }
        cir.setReturnValue(PowahContainerCharge.charge(container, maxReceive, toOwn, true));
    }

    @Unique
    private static boolean bons$powahContainerIdleMarker() {
        return true;
    }
}
