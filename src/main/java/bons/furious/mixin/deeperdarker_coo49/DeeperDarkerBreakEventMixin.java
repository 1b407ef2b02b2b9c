package bons.furious.mixin.deeperdarker_coo49;

import bons.furious.patch.deeperdarker_coo49.DeeperDarkerFixes;

import com.kyanite.deeperdarker.DeeperDarkerEvents;

import net.minecraftforge.event.level.BlockEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the Deeper and Darker {@code BreakEvent} listener for block states that
 * {@link DeeperDarkerFixes#irrelevantBreak} reports as irrelevant to it.
 */
@Mixin(value = DeeperDarkerEvents.class, remap = false)
public abstract class DeeperDarkerBreakEventMixin {

    @Inject(method = "breakEvent", at = @At("HEAD"), cancellable = true)
    private static void bons$notADeeperDarkerBlock(final BlockEvent.BreakEvent event,
                                                   final CallbackInfo ci) {
        // Cancelling at HEAD skips the whole listener body. The Forge BreakEvent itself is not
        // cancelled, so other listeners still receive it.
        if (DeeperDarkerFixes.irrelevantBreak(event.getState())) ci.cancel();
    }
}
