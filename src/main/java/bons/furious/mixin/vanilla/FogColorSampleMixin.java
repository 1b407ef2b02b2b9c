/*
 * Routes the CubicSampler call in FogRenderer's target method through FogSample.sample, along with
 * the client level and the partial tick taken from the enclosing method's parameters. FogSample
 * also receives the original operation, so it may run the vanilla sampler or return its own Vec3.
 */
package bons.furious.mixin.vanilla;

import bons.furious.patch.vanilla.FogSample;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = FogRenderer.class, remap = false)
public abstract class FogColorSampleMixin {

    /**
     * No require or allow is set here, so the wrap applies to every matching call site in the
     * method.
     */
    @WrapOperation(
            method = "m_109018_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/util/CubicSampler;m_130038_(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/util/CubicSampler$Vec3Fetcher;)Lnet/minecraft/world/phys/Vec3;"
            )
    )
    private static Vec3 bons$frameSample(
            final Vec3 position,
            final CubicSampler.Vec3Fetcher fetcher,
            final Operation<Vec3> original,
            @Local(argsOnly = true) final ClientLevel level,
            @Local(argsOnly = true, ordinal = 0) final float partialTick
    ) {
        return FogSample.sample(position, fetcher, original, level, partialTick);
    }

}
