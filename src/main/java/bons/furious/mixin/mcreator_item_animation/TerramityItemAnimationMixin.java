/*
 * Cancels Terramity's ItemAnimationFactory.animatedItems player-tick handler at its head whenever
 * ItemAnimationIdle.idle returns true. Otherwise the handler runs normally.
 */
package bons.furious.mixin.mcreator_item_animation;

import bons.furious.patch.mcreator_item_animation.ItemAnimationIdle;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The held-item guard for {@code net.mcreator.terramity.init.ItemAnimationFactory.animatedItems}. */
@Mixin(targets = "net.mcreator.terramity.init.ItemAnimationFactory", remap = false)
public abstract class TerramityItemAnimationMixin {

    @Inject(method = "animatedItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void bons$idle(TickEvent.PlayerTickEvent event, CallbackInfo info) {
        // Cancelling skips the whole handler for this tick only; the next PlayerTickEvent is
        // checked afresh.
        if (ItemAnimationIdle.idle(event)) info.cancel();
    }
}
