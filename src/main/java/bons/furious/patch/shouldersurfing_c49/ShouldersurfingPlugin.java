/*
 * Forwards every mixin-config callback to a PureMixinPlugin and changes only shouldApplyMixin,
 * where the two pattern memo mixins are further gated by the build that Guards reports as matched
 * for the memo key. Each memo mixin requires a different matched build string, so at most one of
 * them is applied to a given run.
 */
package bons.furious.patch.shouldersurfing_c49;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Mixin plugin for this package; picks the pattern memo mixin that fits the matched Shoulder Surfing build. */
public final class ShouldersurfingPlugin implements IMixinConfigPlugin {

    /**
     * All stock plugin behaviour comes from this delegate; every callback except shouldApplyMixin
     * passes straight through to it.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(final String mixinPackage) {
        delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // The delegate's veto is checked first, so the build test can only turn off a mixin the
        // delegate would have applied, never turn one on.
        if (!delegate.shouldApplyMixin(targetClassName, mixinClassName)) {
            return false;
        }
        // The memo mixins depend on which build the guard matched.
        if (UTIL_MEMO.equals(mixinClassName)) {
            // Calling equals on the constant means a null matched build gives false instead of
            // throwing.
            return "".equals(Guards.matchedBuild(MEMO_KEY));
        }
        if (AIM_MEMO.equals(mixinClassName)) {
            return BUILD_5011.equals(Guards.matchedBuild(MEMO_KEY));
        }
        // Any other mixin keeps the delegate's answer unchanged.
        return true;
    }

    private static final String MEMO_KEY = "shouldersurfing_item_pattern_memo";

    private static final String UTIL_MEMO = "bons.furious.mixin.shouldersurfing_c49.UtilPatternMemoMixin";

    private static final String AIM_MEMO = "bons.furious.mixin.shouldersurfing_c49.AimStatePatternMemoMixin";

    private static final String BUILD_5011 = "shouldersurfing 5.0.11";

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return delegate.getMixins();
    }

    @Override
    public void preApply(
            final String targetClassName,
            final ClassNode targetClass,
            final String mixinClassName,
            final IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(
            final String targetClassName,
            final ClassNode targetClass,
            final String mixinClassName,
            final IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }
}
