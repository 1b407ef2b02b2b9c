/*
 * Cancels the tooltip handler at its start whenever TooltipOwner.foreign reports the event as
 * foreign, so the handler adds nothing for those events; other events run it unchanged.
 */
package bons.furious.mixin.cognition_coo49;

import bons.furious.patch.cognition_coo49.TooltipOwner;

import net.minecraftforge.event.entity.player.ItemTooltipEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.cyanogen.experienceobelisk.event.DescriptionTooltips", remap = false)
public abstract class DescriptionTooltipOwnerMixin {
    /**
     * require = 1 makes mixin application fail if this exact handleTooltip signature is not found.
     */
    @Inject(method = "handleTooltip(Lnet/minecraftforge/event/entity/player/ItemTooltipEvent;)V", at = @At("HEAD"), cancellable = true, require = 1)
    private static void bons$cognitionTooltipOwner(ItemTooltipEvent event, CallbackInfo info) {
        if (TooltipOwner.foreign(event)) info.cancel();
    }
}
