/*
 * Lets the MACABRE_ITEM guard decide, for each player tick, whether the target's item animation
 * handler runs at all.
 */
package bons.furious.mixin.mcreator_guards49;

import bons.furious.patch.mcreator_guards49.AnimationGuards;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Macabre's {@code ItemAnimationFactory.animatedItems} at its head
 * whenever the Macabre item guard handles the player tick itself.
 */
@Mixin(targets = "com.curseforge.macabre.init.ItemAnimationFactory", remap = false)
public abstract class MacabreItemAnimationMixin {

    /**
     * cancellable = true is required for info.cancel() to work; without it, cancelling the
     * callback would throw at runtime.
     */
    @Inject(
            method = "animatedItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void bons$idle(TickEvent.PlayerTickEvent event, CallbackInfo info) {
        // When idle is false, the original method runs unchanged.
        if (AnimationGuards.MACABRE_ITEM.idle(event)) {
            info.cancel();
        }
    }

}
