/*
 * Cancels two FTBChunksClient calls at their start: queueOrExecute with a MapTask and rerender
 * with a BlockPos. Each is dropped whenever the matching MapWritingOff check returns true, so the
 * original method body is skipped.
 */
package bons.furious.mixin.ftbchunks_c49;

import bons.furious.patch.ftbchunks_c49.MapWritingOff;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.map.MapTask;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FTBChunksClient.class, remap = false)
public abstract class MapWritingOffMixin {
    /**
     * With require = 1 and allow = 1, loading fails unless exactly one injection point matches.
     */
    @Inject(
        method = "queueOrExecute(Ldev/ftb/mods/ftbchunks/client/map/MapTask;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49NoMapTask(MapTask task, CallbackInfo info) {
        // Cancelling at HEAD of a void method returns before any of the original code runs.
        if (MapWritingOff.dropTask()) info.cancel();
    }

    @Inject(
        method = "rerender(Lnet/minecraft/core/BlockPos;)V",
        at = @At("HEAD"),
        cancellable = true,
        require = 1,
        allow = 1
    )
    private void bons$ftbchunksC49NoRerender(BlockPos pos, CallbackInfo info) {
        if (MapWritingOff.dropRerender()) info.cancel();
    }
}
