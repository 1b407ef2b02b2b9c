/*
 * Injects just before deleteOldDeaths constructs a Thread from a Runnable, capturing the method's
 * locals. When CorpseSweeps.workerEnabled is set, the level and the captured maxAge go to
 * CorpseSweeps.submit and the method returns, so no Thread is built or started.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseSweeps;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.LocalCapture;

/**
 * Instead of starting its own thread, the sweep is handed to {@link CorpseSweeps} together with the captured cutoff.
 */
@Mixin(targets = "de.maxhenkel.corpse.events.DeathEvents", remap = false)
public abstract class CorpseSweepWorkerMixin {

    /**
     * CAPTURE_FAILHARD makes application fail if the locals at this point do not match the
     * trailing int and long parameters. A changed target then breaks loudly instead of passing a
     * wrong cutoff.
     */
    @Inject(method = "deleteOldDeaths(Lnet/minecraft/server/level/ServerLevel;)V",
            at = @At(value = "NEW", target = "(Ljava/lang/Runnable;)Ljava/lang/Thread;"), cancellable = true,
            locals = LocalCapture.CAPTURE_FAILHARD, require = 1, allow = 1)
    private static void bons$corpseCoo49SweepWorker(ServerLevel level, CallbackInfo ci,
            int before, long maxAge) {
        if (!CorpseSweeps.workerEnabled)
            return;
        CorpseSweeps.submit(level, maxAge);
        // Cancelling returns from deleteOldDeaths before the Thread constructor runs.
        ci.cancel();
    }

}
