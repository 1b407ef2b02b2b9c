/*
 * Holds two flags that the mixin plugin sets and the gradient mixin reads; both start false, so
 * the table stays unused until the plugin allows it.
 */
package bons.furious.patch.noise;

/**
 * What NoiseMixinPlugin decided for vanilla_noise_gradient_table: whether the config stands aside (C2ME, or no
 * early mod list) and whether the sampler, as applied, matched a bundled fingerprint. The gradient mixin samples
 * from its table only while {@link #allowed}.
 */
public final class NoiseCompatibility {
    public static volatile boolean standAside;
    public static volatile boolean allowed;

    private NoiseCompatibility() {
    }
}
