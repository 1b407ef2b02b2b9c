/*
 * Forwards every Mixin config callback to a single PureMixinPlugin and changes only the apply
 * decision. shouldApplyMixin asks the delegate first, so a mixin it rejects stays rejected. Only
 * after that are the four player scan mixins held to the Faunify build recorded under the guard
 * key.
 */
package bons.furious.patch.faunify_coo49;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Delegates to PureMixinPlugin; the player scan mixins in NEWER_ONLY additionally
 * require the matched Faunify build to be a 1.3.x one.
 */
@SuppressWarnings("all")
public final class FaunifyPlugin implements IMixinConfigPlugin {

    // Guard key whose matched build decides the NEWER_ONLY mixins.
    private static final String KEY = "faunify_player_proximity_scan_lean";
    private static final String PREFIX = "bons.furious.mixin.faunify_coo49.";

    /**
     * Matched by full class name, so each entry must equal the name shouldApplyMixin receives;
     * other mixins in the package skip the build check.
     */
    private static final Set<String> NEWER_ONLY = Set.of(
            PREFIX + "PlayerScanBeeflyMixin",
            PREFIX + "PlayerScanDragonflyMixin",
            PREFIX + "PlayerScanSilkMothFlightMixin",
            PREFIX + "PlayerScanSilkMothTickMixin");
    /**
     * A prefix test: "faunify-1.3.2" passes, while "faunify-1.2.9" and "faunify-1.30" fail, since
     * the trailing dot is part of the prefix.
     */
    private static final String BUILD_13 = "faunify-1.3.";

    /**
     * One delegate per plugin instance, so any state it keeps from onLoad is seen by all later
     * callbacks.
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
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        if (!this.delegate.shouldApplyMixin(targetClassName, mixinClassName))
            return false;
        if (NEWER_ONLY.contains(mixinClassName)) {
            // When no build was matched for the key, the result is null and the mixin is not
            // applied.
            String matched = Guards.matchedBuild(KEY);
            return matched != null && matched.startsWith(BUILD_13);
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        this.delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return this.delegate.getMixins();
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }
}
