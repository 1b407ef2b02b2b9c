/*
 * Gates the target's player tick item animation handler with ItemAnimationIdle, which is shared
 * with the other item animation mixin, so a change to that check alters both targets.
 */
package bons.furious.mixin.mcreator_item_animation;

import bons.furious.patch.mcreator_item_animation.ItemAnimationIdle;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels
 * {@code net.mcreator.rusticengineer.init.ItemAnimationFactory.animatedItems(TickEvent$PlayerTickEvent)}
 * at its head whenever {@link ItemAnimationIdle} handles the player tick itself.
 */
@Mixin(targets = "net.mcreator.rusticengineer.init.ItemAnimationFactory", remap = false)
public abstract class RusticEngineerItemAnimationMixin {

    /**
     * HEAD injection with cancellable = true lets the callback end the void method before any of
     * its own code runs.
     */
    @Inject(
            method = "animatedItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void bons$idle(TickEvent.PlayerTickEvent event, CallbackInfo info) {
        // Only a true result skips the original; otherwise it runs normally.
        if (ItemAnimationIdle.idle(event)) {
            info.cancel();
        }
    }

}
