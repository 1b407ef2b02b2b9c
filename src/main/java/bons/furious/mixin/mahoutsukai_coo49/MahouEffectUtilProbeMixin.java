package bons.furious.mixin.mahoutsukai_coo49;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/*
 * Probe: only adds an empty method to EffectUtil.
 */
@Mixin(targets = "stepsword.mahoutsukai.util.EffectUtil", remap = false, priority = 3000)
public abstract class MahouEffectUtilProbeMixin {

    /**
     * Private and never called. Applying it is this mixin's only effect on EffectUtil.
     */
    @Unique
    private static void bons$mahoutsukaiCoo49ProbeEffectUtil() { /* inert — probe only */ }
}
