/*
 * Injects at the head of the static deleteOldDeaths sweep. The whole sweep is cancelled when
 * CorpseSweeps.intervalEnabled is set and CorpseSweeps.dropByInterval returns true for the level;
 * in every other case the sweep runs as written.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseSweeps;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link CorpseSweeps} drop an old-death sweep before it runs.
 */
@Mixin(targets = "de.maxhenkel.corpse.events.DeathEvents", remap = false)
public abstract class CorpseSweepIntervalMixin {

    @Inject(method = "deleteOldDeaths(Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$corpseCoo49SweepInterval(ServerLevel level, CallbackInfo ci) {
        if (!CorpseSweeps.intervalEnabled)
            return;
        // dropByInterval is called only while the interval switch is on, so with the switch off
        // this hook never cancels.
        if (CorpseSweeps.dropByInterval(level)) {
            ci.cancel();
        }
    }

}
