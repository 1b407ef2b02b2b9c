/*
 * Exposes SimplexNoise's static field f_75454_ through a static accessor. The body is replaced
 * when applied, so the AssertionError is thrown only if the accessor is called unapplied.
 */
package bons.furious.mixin.noise;

import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Getter of SimplexNoise's lattice gradients (f_75454_), from which the gradient mixin builds its table. */
@Mixin(value = SimplexNoise.class, remap = false)
public interface SimplexNoiseGradientAccessor {
    @Accessor("f_75454_")
    static int[][] bons$noiseGradients() {
        throw new AssertionError();
    }
}
