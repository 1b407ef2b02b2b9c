package bons.furious.patch.bloodmagic_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for the Blood Magic patches: delegates to {@link PureMixinPlugin} and, once the probe mixin has
 * been applied, hands its target to {@link BmProbe}.
 */
public final class BmPlugin implements IMixinConfigPlugin {

    /**
     * Must equal the probe mixin's full class name. When it does not, record is never called and
     * BmProbe keeps its default note.
     */
    private static final String PROBE = "bons.furious.mixin.bloodmagic_coo49.BmRecipeManagerProbeMixin";

    /**
     * Every hook forwards to this delegate, so the plugin acts as it does except for recording the
     * probe.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override public void onLoad(String mixinPackage) { delegate.onLoad(mixinPackage); }
    @Override public String getRefMapperConfig() { return delegate.getRefMapperConfig(); }
    @Override public boolean shouldApplyMixin(String target, String mixin) { return delegate.shouldApplyMixin(target, mixin); }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) { delegate.acceptTargets(myTargets, otherTargets); }
    @Override public List<String> getMixins() { return delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // The delegate runs first, then the probe target is recorded.
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // The probe mixin's target is compared against the class as shipped.
        if (PROBE.equals(mixinClassName)) BmProbe.record(targetClass);
    }
}
