/*
 * Calls SkySample.fogTick at the head of Minecraft's m_91398_, so the fog memo's tick counter
 * moves once per call, before any of that call's own work runs.
 */
package bons.furious.mixin.vanilla_sky_c49;

import bons.furious.patch.vanilla_sky_c49.SkySample;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Advances the fog colour memo's client-tick counter at the start of each client tick.
 */
@Mixin(value = Minecraft.class, remap = false)
public abstract class MinecraftFogTickMixin {

    /**
     * The ()V descriptor pins the target to the no-argument form of m_91398_.
     */
    @Inject(method = "m_91398_()V", at = @At("HEAD"))
    private void bons$fogTick(final CallbackInfo ci) {
        SkySample.fogTick();
    }
}
