/*
 * Cancels ChunkManager.tick at its head once the manager has been idle for more than one tick
 * while RplIdleSkip.enabled is set. Idle means all four shadowed collections are empty. Any
 * non-empty collection, or the switch being off, resets the settled flag, so the next idle stretch
 * again lets one tick through. Each cancelled tick is reported through RplIdleSkip.skipped.
 */
package bons.furious.mixin.rpl_c49;

import bons.furious.patch.rpl_c49.RplIdleSkip;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import rbasamoyai.ritchiesprojectilelib.chunkloading.ChunkManager;

@Mixin(value = ChunkManager.class, remap = false)
public abstract class ChunkManagerIdleMixin {
    @Shadow @Final private LongOpenHashSet chunks;
    @Shadow @Final private LongArrayFIFOQueue queue;
    @Shadow @Final private LongOpenHashSet inQueue;
    @Shadow @Final private Long2IntOpenHashMap loaded;

    /**
     * True after one idle tick has run in full; cleared by any tick that finds work or finds the
     * switch off.
     */
    @Unique private boolean bons$rplC49Settled;

    // Skips ticks while the manager has no chunks, queue entries or loaded chunks.
    @Inject(method = "tick(Lnet/minecraft/server/level/ServerLevel;)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$rplC49Head(final ServerLevel level, final CallbackInfo info) {
        if (!RplIdleSkip.enabled
            || !this.loaded.isEmpty() || !this.queue.isEmpty() || !this.chunks.isEmpty() || !this.inQueue.isEmpty()) {
            this.bons$rplC49Settled = false;
            return;
        }

        if (!this.bons$rplC49Settled) {
            // The first idle tick still runs; only the following idle ticks are skipped.
            this.bons$rplC49Settled = true;
            return;
        }

        // Example: ticks that are idle, idle, idle run, skip, skip. A tick with a queued entry in
        // between runs and clears the flag, so the following idle tick runs again before skipping
        // resumes.
        RplIdleSkip.skipped();
        info.cancel();
    }
}
