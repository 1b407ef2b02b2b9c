/*
 * Adds a step to the end of Fluidium's static dimension-change handler in ActiveChunks and passes
 * the same PlayerChangedDimensionEvent to DepartedRefresh, so that work runs only after Fluidium's
 * handler is done with the event.
 */
package bons.furious.mixin.fluidium_coo49;

import bons.furious.patch.fluidium_coo49.DepartedRefresh;

import net.minecraftforge.event.entity.player.PlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the departed player to {@link DepartedRefresh} once Fluidium's own {@code dimChange} handler
 * has returned.
 */
@Mixin(targets = "me.kall.fluidium.common.data.ActiveChunks", remap = false)
public abstract class DepartedDimensionMixin {

    /**
     * With require = 1, the mixin fails to apply if no dimChange method has this exact descriptor,
     * instead of quietly skipping the hook.
     */
    @Inject(
            method = "dimChange(Lnet/minecraftforge/event/entity/player/PlayerEvent$PlayerChangedDimensionEvent;)V",
            at = @At("RETURN"), require = 1)
    private static void bons$fluidiumDeparted(PlayerEvent.PlayerChangedDimensionEvent event,
                                              CallbackInfo ci) {
        // This runs at each normal return of dimChange. If the handler exits by throwing, this
        // call is skipped.
        DepartedRefresh.departed(event);
    }
}
