/*
 * Cancels the target mod's entity capability attachment handler at its start whenever
 * BossCaps.skipOnClient reports the event, so none of its body runs for that event.
 */
package bons.furious.mixin.brutalbosses_coo49;

import bons.furious.patch.brutalbosses_coo49.BossCaps;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.brutalbosses.event.EventHandler", remap = false)
public abstract class BossCapabilityAttachMixin {
    /**
     * require and allow of 1 make loading fail unless exactly one injection point matches.
     */
    @Inject(method = "attachCapabilities(Lnet/minecraftforge/event/AttachCapabilitiesEvent;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$brutalbossesCoo49ClientSkip(AttachCapabilitiesEvent<Entity> event, CallbackInfo ci) {
        if (BossCaps.skipOnClient(event)) ci.cancel();
    }
}
