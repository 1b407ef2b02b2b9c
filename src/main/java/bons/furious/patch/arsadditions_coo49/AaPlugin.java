/*
 * Forwards every mixin-config callback to a PureMixinPlugin and adds one step: after either probe
 * mixin has been applied, it hands the target class to AaParticleProbe for checking. The two probe
 * mixins are recognised only by their full class names, so renaming or moving them stops the
 * probes from running and leaves ok false.
 */
package bons.furious.patch.arsadditions_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Delegates to the shared mixin plugin and records the probe results once the
 * probe mixins have been applied.
 */
public final class AaPlugin implements IMixinConfigPlugin {
    private static final String RENDERER_PROBE =
            "bons.furious.mixin.arsadditions_coo49.AaLevelRendererProbeMixin";
    private static final String LEVEL_PROBE =
            "bons.furious.mixin.arsadditions_coo49.AaClientLevelProbeMixin";

    /**
     * The plugin has one delegate per instance, and mixin selection and the refmap come from it.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) {
        delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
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
    public void postApply(String targetClassName, ClassNode targetClass,
                          String mixinClassName, IMixinInfo mixinInfo) {
        // The delegate runs first, and the probe then sees targetClass as it stands after this
        // mixin was applied. Names are matched with equals, so a probe mixin under any other name
        // is never recorded.
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        if (RENDERER_PROBE.equals(mixinClassName)) {
            AaParticleProbe.recordLevelRenderer(targetClass);
        } else if (LEVEL_PROBE.equals(mixinClassName)) {
            AaParticleProbe.recordClientLevel(targetClass);
        }
    }
}
