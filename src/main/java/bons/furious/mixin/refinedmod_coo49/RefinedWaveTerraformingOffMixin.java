/*
 * Lets RefinedFixes switch off both wave terrain sweeps by cancelling each at its start.
 */
package bons.furious.mixin.refinedmod_coo49;

import bons.furious.patch.refinedmod_coo49.RefinedFixes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.refinedrain.refinedmod.entity.spells.CustomWaveEntity", remap = false)
public abstract class RefinedWaveTerraformingOffMixin {

    // require=2 — an upstream rename of either sweep must fail the apply.
    @Inject(method = {"extinguishNearbyFires()V", "convertLavaToCobblestone()V"}, at = @At("HEAD"), cancellable = true, require = 2, allow = 2)
    private void bons$refinedmodCoo49TerraformingOff(CallbackInfo ci) {
        // It passes no level and false, while the client-terrain mixin passes the entity's level
        // and true; the result alone decides whether the sweep body runs.
        if (RefinedFixes.skipSweep(null, false)) ci.cancel();
    }
}
