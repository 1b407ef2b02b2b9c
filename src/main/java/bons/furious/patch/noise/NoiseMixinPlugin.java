/*
 * Forwards every mixin-plugin call to a PureMixinPlugin delegate and adds two gates for the noise
 * gradient mixin. onLoad decides whether to stand aside, which happens when C2ME is installed or
 * early mod discovery fails. It also reads the known fingerprints from a properties file bundled
 * with the mod. While standing aside, shouldApplyMixin refuses every mixin in this config.
 * Otherwise postApply fingerprints the patched sampler method and publishes whether it is
 * recognised; both results are shared through static fields of NoiseCompatibility.
 */
package bons.furious.patch.noise;

import bons.furious.guard.Fingerprint;
import bons.pure.config.PureMixinPlugin;

import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Verifies the injected sampler by a fingerprint of m_164317_(IIIDDDD)D
 * against the known fingerprints bundled with the mod.
 */
public final class NoiseMixinPlugin implements IMixinConfigPlugin {
    private final PureMixinPlugin delegate = new PureMixinPlugin();
    /**
     * Holds the property values from the bundled file; the keys are ignored. It stays empty when
     * the file is absent or cannot be loaded, and then no fingerprint can match.
     */
    private final Set<String> known = new HashSet<>();

    @Override
    public void onLoad(String mixinPackage) {
        delegate.onLoad(mixinPackage);
        try {
            // With C2ME installed, or when mod discovery is unavailable,
            // leave the sampler untouched.
            LoadingModList mods = LoadingModList.get();
            // A null mod list is treated the same as C2ME being present.
            NoiseCompatibility.standAside = mods == null
                    || mods.getModFileById("c2me") != null
                    || mods.getModFileById("c2meforge") != null;
        } catch (Throwable t) {
            NoiseCompatibility.standAside = true;
        }
        if (NoiseCompatibility.standAside) {
            LogManager.getLogger("Bons and Furious")
                    .info("Bons and Furious: vanilla_noise_gradient_table leaves the existing sampler unmodified (C2ME or unavailable early mod discovery)");
        }
        // props.load throws before any value is added, so a failed read leaves known empty and the
        // sampler is later reported as unverified.
        try (InputStream stream = NoiseMixinPlugin.class.getResourceAsStream("/bons_and_furious.noise.compat.properties")) {
            if (stream != null) {
                Properties props = new Properties();
                props.load(stream);
                for (Object value : props.values()) {
                    known.add(value.toString());
                }
            }
        } catch (Exception e) {
            LogManager.getLogger("Bons and Furious")
                    .warn("Noise compatibility fingerprints unavailable; keeping existing noise implementation", e);
        }
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The stand-aside check runs first, so the delegate is consulted only when the sampler may
        // be changed.
        return !NoiseCompatibility.standAside
                && delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return delegate.getMixins();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // Every other mixin is only forwarded to the delegate.
        if (!mixinClassName.endsWith(".ImprovedNoiseGradientMixin")) {
            return;
        }
        // If the target has no m_164317_ method with that descriptor, allowed stays false.
        boolean allowed = false;
        for (MethodNode method : targetClass.methods) {
            if (method.name.equals("m_164317_") && method.desc.equals("(IIIDDDD)D")) {
                allowed = known.contains(Fingerprint.of(method));
            }
        }
        // Each application of the gradient mixin overwrites the previous verdict.
        NoiseCompatibility.allowed = allowed;
        LogManager.getLogger("Bons and Furious").info("Bons and Furious: vanilla_noise_gradient_table {}",
                allowed
                ? "uses exact lazy tables with a verified noise implementation"
                : "steps aside for an unverified noise implementation");
    }
}
