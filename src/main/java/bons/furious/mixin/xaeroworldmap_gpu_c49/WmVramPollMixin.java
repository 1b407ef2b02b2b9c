package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.VramPoll;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.MapLimiter;

/**
 * Rate-limits the VRAM query in {@code updateAvailableVRAM} for driver types 0 and 1: when
 * {@link VramPoll} says to skip, the query is cancelled, otherwise its time is recorded.
 */
@Mixin(value = MapLimiter.class, remap = false)
public abstract class WmVramPollMixin {

    /**
     * Only driver types 0 and 1 are rate-limited. Any other type is left to query on every call.
     */
    @Shadow private int driverType;

    /**
     * These fields are per MapLimiter instance. The query time comes from System.nanoTime, so only
     * differences between values are meaningful.
     */
    @Unique private long bons$xaeroworldmapGpuC49LastQuery;

    @Unique private boolean bons$xaeroworldmapGpuC49Queried;

    @Inject(method = "updateAvailableVRAM", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49VramPoll(CallbackInfo ci) {
        // With polling off or another driver type, nothing is recorded.
        if (!VramPoll.enabled || (driverType != 0 && driverType != 1)) {
            return;
        }

        long now = System.nanoTime();
        if (VramPoll.skip(bons$xaeroworldmapGpuC49LastQuery, bons$xaeroworldmapGpuC49Queried, now)) {
            ci.cancel();
        } else {
            // Both fields are set only when the query is allowed through. Queried stays false
            // until the first real query, so skip can tell that no query has happened yet.
            bons$xaeroworldmapGpuC49Queried = true;
            bons$xaeroworldmapGpuC49LastQuery = now;
        }
    }

}
