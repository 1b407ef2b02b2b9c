package bons.furious.mixin.farmersdelight_coo49;

import bons.furious.patch.farmersdelight_coo49.ClientTemptSkip;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import vectorwing.farmersdelight.common.event.CommonEvents;

/**
 * Cancels Farmer's Delight's animal join handler when {@link ClientTemptSkip} decides that the joining
 * level's side should be skipped.
 */
@Mixin(value = CommonEvents.class, remap = false)
public abstract class ClientTemptGoalSkipMixin {

	/**
	 * Cancelling at HEAD means no part of the handler runs for a skipped join. The decision rests
	 * only on the level's f_46443_ flag.
	 */
	@Inject(method = "onAnimalsJoinWorld", at = @At("HEAD"), cancellable = true)
    private static void bons$skipClientCopies(EntityJoinLevelEvent event, CallbackInfo info) {
        if (ClientTemptSkip.skip(event.getLevel().f_46443_)) info.cancel();
    }
}
