/*
 * Wraps the CubicSampler m_130038_ call inside FogRenderer's m_109018_ so the fog colour blend is
 * answered by SkySample.fogPerTick instead of by the call itself. The wrapper hands over the
 * sample position, the fetcher, the original operation, the method's ClientLevel argument and the
 * fog brightness local. It returns whatever fogPerTick gives back, so whether the original sampler
 * runs is decided there.
 */
package bons.furious.mixin.vanilla_sky_c49;

import bons.furious.patch.vanilla_sky_c49.SkySample;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the fog colour's biome blend through the {@link SkySample} client-tick memo, keyed on the fog
 * brightness the blend's fetcher applies.
 */
@Mixin(value = FogRenderer.class, remap = false)
public abstract class FogRendererFogTickMemoMixin {

    /**
     * The brightness is captured by local slot 12, so this wrapper depends on m_109018_ keeping
     * its locals in that layout.
     */
    @WrapOperation(
            method = "m_109018_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/CubicSampler;m_130038_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;")
    )
    private static Vec3 bons$fogTickSample(final Vec3 position, final CubicSampler.Vec3Fetcher fetcher, final Operation<Vec3> original,
                                           @Local(argsOnly = true) final ClientLevel level, @Local(index = 12) final float fogBrightness) {
        return SkySample.fogPerTick(position, fetcher, original, level, fogBrightness);
    }
}
