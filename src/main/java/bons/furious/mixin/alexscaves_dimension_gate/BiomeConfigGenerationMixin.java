/*
 * Increments the shared DimensionGate.generation counter each time Alex's Caves' biome generation
 * config finishes reloading.
 */
package bons.furious.mixin.alexscaves_dimension_gate;

import bons.furious.patch.alexscaves_dimension_gate.DimensionGate;

import com.github.alexmodguy.alexscaves.server.config.BiomeGenerationConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Config reload bumps the gate's generation. */
@Mixin(value = BiomeGenerationConfig.class, remap = false)
public abstract class BiomeConfigGenerationMixin
{
    @Inject(method = "reloadConfig", at = @At("RETURN"))
    private static void bons$acGateNewGeneration(CallbackInfo ci)
    {
        // The hook is injected at RETURN, so the increment comes after the method's own work, and
        // a reload that throws never reaches it.
        DimensionGate.generation++;
    }
}
