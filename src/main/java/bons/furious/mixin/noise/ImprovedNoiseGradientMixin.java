/*
 * Takes over ImprovedNoise's m_164317_ while NoiseCompatibility.allowed is set. It lazily builds a
 * per-instance table from the noise's byte array f_75321_ and SimplexNoise's gradient array. It
 * then returns GradientTable.sample over that table instead of running the stock body.
 */
package bons.furious.mixin.noise;

import bons.furious.patch.noise.GradientTable;
import bons.furious.patch.noise.NoiseCompatibility;

import net.minecraft.world.level.levelgen.synth.ImprovedNoise;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * vanilla_noise_gradient_table: while NoiseMixinPlugin has verified the sampler, sampleAndLerp (m_164317_) reads
 * each corner's gradient from this noise's own table, built from its permutation the first time it samples.
 */
@Mixin(value = ImprovedNoise.class, remap = false)
public abstract class ImprovedNoiseGradientMixin {
    /** p */
    @Shadow @Final private byte[] f_75321_;

    /**
     * Null until the first sample taken while allowed. There is one table per noise instance,
     * built from that instance's own byte array.
     */
    @Unique private double[] bons$gradientTable;

    @Inject(method = "m_164317_(IIIDDDD)D", at = @At("HEAD"), cancellable = true, require = 0)
    private void bons$sampleFromTable(int xi, int yi, int zi, double xf, double yf, double zf, double yd,
            CallbackInfoReturnable<Double> cir) {
        // With the flag off, the method returns without cancelling, so the stock sampler runs.
        if (!NoiseCompatibility.allowed) return;
        // Read once into a local, so the null check and the sample use the same array. If two
        // threads both see null, each builds a table and the later write is kept.
        double[] table = bons$gradientTable;
        if (table == null) bons$gradientTable = table = GradientTable.build(f_75321_, SimplexNoiseGradientAccessor.bons$noiseGradients());
        cir.setReturnValue(GradientTable.sample(f_75321_, table, xi, yi, zi, xf, yf, zf, yd));
    }
}
