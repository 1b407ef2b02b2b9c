/*
 * Clears DisplayTickStateCache whenever Subtle Effects initializes its block tickers, so no cached
 * answers from a previous initialization survive it.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickStateCache;

import einstein.subtle_effects.init.ModBlockTickers;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ModBlockTickers.class, remap = false)
public abstract class TickerInitCacheResetMixin {

    /**
     * require of 1 makes loading fail if init is not found; injecting at the head means the cache
     * is cleared before any tickers are registered.
     */
    @Inject(
            method = "init()V",
            at = @At("HEAD"),
            require = 1,
            allow = 1
    )
    private static void bons$seCacheReset(CallbackInfo ci) {
        DisplayTickStateCache.invalidate();
    }
}
