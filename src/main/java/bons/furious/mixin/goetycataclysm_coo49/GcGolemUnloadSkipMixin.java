/*
 * Injects at the head of goetycataclysm's static level unload handler and cancels the whole
 * handler whenever `GcGolems.skipSweep()` returns true; otherwise the handler runs unchanged.
 */
package bons.furious.mixin.goetycataclysm_coo49;

import bons.furious.patch.goetycataclysm_coo49.GcGolems;

import net.minecraftforge.event.level.LevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels goetycataclysm's level unload handler when {@link GcGolems#skipSweep} says so.
 */
@Mixin(targets = "com.Polarice3.goety_cataclysm.common.events.GCEvents", remap = false)
public abstract class GcGolemUnloadSkipMixin {

    @Inject(
            method = "worldUnload(Lnet/minecraftforge/event/level/LevelEvent$Unload;)V",
            at = @At("HEAD"),
            cancellable = true)
    private static void bons$goetycataclysmSkipUnloadSweep(final LevelEvent.Unload event,
            final CallbackInfo callback) {
        // `skipSweep` is asked on each unload event, so the answer can differ from one unload to
        // the next.
        if (GcGolems.skipSweep()) {
            // Cancelling at `HEAD` means none of the handler body runs for this event.
            callback.cancel();
        }
    }
}
