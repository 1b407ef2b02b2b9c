/*
 * Calls EmptyElementSkip.tick at the very start of each MinimapProcessor.onClientTick, before that
 * method does any of its own work. require and allow pin the injection to exactly one site.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.EmptyElementSkip;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.MinimapProcessor;

/**
 * Advance {@link EmptyElementSkip} once per client tick.
 */
@Mixin(value = MinimapProcessor.class, remap = false)
public abstract class MmElementTickMixin {

    @Inject(
            method = "onClientTick",
            require = 1,
            allow = 1,
            at = @At("HEAD")
    )
    private void bons$xaerominimapC49ElementTick(CallbackInfo ci) {
        EmptyElementSkip.tick();
    }
}
