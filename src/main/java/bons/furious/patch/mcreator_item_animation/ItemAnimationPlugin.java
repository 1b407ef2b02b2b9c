/*
 * Mixin config plugin for the held-item animation mixins that passes every callback straight to a
 * PureMixinPlugin delegate. The only added rule is in shouldApplyMixin, which also requires
 * TargetGuards.tested to accept the mixin and target pair. A mixin is applied only when the
 * delegate allows it and the installed target method still matches its recorded fingerprint.
 */
package bons.furious.patch.mcreator_item_animation;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class ItemAnimationPlugin implements IMixinConfigPlugin {

    /**
     * One delegate per plugin instance receives every callback, so any state it builds in onLoad
     * is what later calls use.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) {
        this.delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return this.delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // The delegate is asked first, so when it refuses, the && stops there and TargetGuards
        // neither reads the target class nor logs a warning.
        return this.delegate.shouldApplyMixin(targetClassName, mixinClassName)
                && TargetGuards.tested(mixinClassName, targetClassName);
    }

    @Override
    public void acceptTargets(final Set<String> targets, final Set<String> otherTargets) {
        this.delegate.acceptTargets(targets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return this.delegate.getMixins();
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode node, final String mixinClassName, final IMixinInfo mixinInfo) {
        this.delegate.preApply(targetClassName, node, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode node, final String mixinClassName, final IMixinInfo mixinInfo) {
        this.delegate.postApply(targetClassName, node, mixinClassName, mixinInfo);
    }
}
