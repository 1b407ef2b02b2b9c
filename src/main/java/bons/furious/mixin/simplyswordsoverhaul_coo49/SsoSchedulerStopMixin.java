/*
 * Passes the Scheduler's static tasks list to SsoStop.install right after the class's static
 * initializer returns, so SsoStop holds the very list object the Scheduler works on.
 */
package bons.furious.mixin.simplyswordsoverhaul_coo49;

import bons.furious.patch.simplyswordsoverhaul_coo49.SsoStop;

import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.jrdemiurge.simplyswordsoverhaul.scheduler.Scheduler", remap = false)
public abstract class SsoSchedulerStopMixin {

    /**
     * Shadowed only so the injector can read this private static field.
     */
    @Shadow(remap = false) @Final
    private static List<?> tasks;

    /**
     * At the return of <clinit> the final list has already been assigned, so install never sees an
     * unset field.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), remap = false, require = 1, allow = 1)
    private static void bons$simplyswordsoverhaulCoo49InstallStop(CallbackInfo ci) {
        SsoStop.install(tasks);
    }
}
