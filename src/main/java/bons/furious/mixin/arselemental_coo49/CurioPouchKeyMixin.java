package bons.furious.mixin.arselemental_coo49;

import alexthw.ars_elemental.client.ClientEvents;

import bons.furious.patch.arselemental_coo49.PouchKeyFix;

import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers the pouch key handler once ars_elemental's {@code registerKeyBindings}
 * has finished. See {@link PouchKeyFix}.
 */
@Mixin(value = ClientEvents.class, remap = false)
public abstract class CurioPouchKeyMixin {

    /**
     * Runs at TAIL of {@code registerKeyBindings}, after ars_elemental's own bindings
     * are registered.
     */
    @Inject(method = "registerKeyBindings", at = @At("TAIL"))
    private static void bons$registerPouchHandler(RegisterKeyMappingsEvent event, CallbackInfo ci) {
        // No guard here: every call of registerKeyBindings calls register again, so any once-only
        // rule has to live in PouchKeyFix.
        PouchKeyFix.register();
    }
}
