/*
 * Hooks the start of the Mowzie's Mobs capability handler's attachEntityCapability, letting
 * MowzieAttachDedupe decide for each event whether the original body runs at all.
 */
package bons.furious.mixin.mowziesmobs_attach_c49;

import bons.furious.patch.mowziesmobs_attach_c49.MowzieAttachDedupe;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the capability attach when MowzieAttachDedupe reports it already happened for this event. */
@Mixin(value = com.bobmowzie.mowziesmobs.server.capability.CapabilityHandler.class, remap = false)
public abstract class MowzieAttachDedupeMixin {

    @Inject(method = "attachEntityCapability(Lnet/minecraftforge/event/AttachCapabilitiesEvent;)V", at = @At("HEAD"), cancellable = true)
    private static void bons$skipSecondCopy(AttachCapabilitiesEvent<Entity> event, CallbackInfo ci) {
        if (MowzieAttachDedupe.alreadyAttached(event)) {
            // Cancelling at HEAD skips the entire original method; when alreadyAttached is false
            // the handler runs exactly as before.
            ci.cancel();
        }
    }
}
