/*
 * Calls SsoDash.install once the Scheduler class's static initializer has finished, so whatever it
 * sets up exists before any sword handler can call into Scheduler.
 */
package bons.furious.mixin.simplyswordsoverhaul_coo49;

import bons.furious.patch.simplyswordsoverhaul_coo49.SsoDash;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.jrdemiurge.simplyswordsoverhaul.scheduler.Scheduler", remap = false)
public abstract class SsoSchedulerDashMixin {

    /**
     * require = 1 fails startup if <clinit> cannot be targeted, and allow = 1 limits this to a
     * single injection.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
    private static void bons$simplyswordsoverhaulCoo49InstallDash(CallbackInfo ci) {
        SsoDash.install();
    }
}
