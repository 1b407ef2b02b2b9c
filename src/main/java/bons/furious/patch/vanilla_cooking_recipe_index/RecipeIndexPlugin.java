/*
 * Wraps PureMixinPlugin, passing every IMixinConfigPlugin callback straight through to it. The
 * only added step is in postApply: once the delegate has handled an applied mixin, a mixin from
 * the probe set has its short class name and the transformed target class handed to
 * RecipeIndexProbe.record. That call checks the target against its shipped bytecode.
 */
package bons.furious.patch.vanilla_cooking_recipe_index;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Delegates to {@link PureMixinPlugin} and hands the targets of the probe mixins to {@link RecipeIndexProbe} once they are applied.
 */
public final class RecipeIndexPlugin implements IMixinConfigPlugin {

    /**
     * Ends in a dot, so stripping its length from a full mixin name leaves the simple class name
     * that record switches on.
     */
    private static final String PKG = "bons.furious.mixin.vanilla_cooking_recipe_index.";

    /** Mixins whose applied target is checked by {@link RecipeIndexProbe}. */
    private static final Set<String> PROBES = Set.of(
        PKG + "RecipeManagerIndexMixin",
        PKG + "AbstractCookingRecipeProbeMixin",
        PKG + "IngredientProbeMixin");

    /**
     * Created with the plugin; all configuration state lives in this delegate.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(final String mixinPackage) {
        this.delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return this.delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        return this.delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override
    public void acceptTargets(final Set<String> ourTargets, final Set<String> otherTargets) {
        this.delegate.acceptTargets(ourTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return this.delegate.getMixins();
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
        this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName, final IMixinInfo mixinInfo) {
        // The delegate's postApply runs before the probe, so the probe reads the class node as it
        // stands after that call.
        this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        if (PROBES.contains(mixinClassName)) {
            // For example, the full name ending in IngredientProbeMixin becomes just
            // IngredientProbeMixin, which matches a case in record.
            RecipeIndexProbe.record(mixinClassName.substring(PKG.length()), targetClass);
        }
    }
}
