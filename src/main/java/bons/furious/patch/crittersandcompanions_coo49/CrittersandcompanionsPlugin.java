/*
 * Wraps a PureMixinPlugin as the mixin config plugin for this group, forwarding every callback to
 * it unchanged. Only shouldApplyMixin adds a second check: it looks up the mixin's class name in a
 * fixed table that ties build-specific mixins to a guard id and a build tag.
 */
package bons.furious.patch.crittersandcompanions_coo49;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Defers to {@link PureMixinPlugin} and additionally applies each build-specific mixin only on its
 * build: an {@code eterdelta} mixin when the guard matched the empty build, a {@code bonsai} mixin
 * when the matched build starts with {@code crittersandcompanions-2.}.
 */
public final class CrittersandcompanionsPlugin implements IMixinConfigPlugin {
    private static final String PKG = "bons.furious.mixin.crittersandcompanions_coo49.";

    /**
     * Maps a mixin's fully qualified class name to a pair. Index 0 is the guard id passed to
     * Guards.matchedBuild, and index 1 is the build tag, "eterdelta" or "bonsai". No string both
     * equals "" and starts with BUILD_BONSAI, so for one matched build at most one variant of a
     * guard can apply. Map.of rejects a repeated key with an IllegalArgumentException when the
     * class initialises.
     */
    private static final Map<String, String[]> BUILD_MIXINS = Map.of(
            PKG + "NecklaceLoopEterdeltaMixin", new String[] { "crittersandcompanions_necklace_loop", "eterdelta" },
            PKG + "NecklaceLoopBonsaiMixin", new String[] { "crittersandcompanions_necklace_loop", "bonsai" },
            PKG + "LeashEmptyEterdeltaMixin", new String[] { "crittersandcompanions_leash_render_empty_skip", "eterdelta" },
            PKG + "LeashEmptyBonsaiMixin", new String[] { "crittersandcompanions_leash_render_empty_skip", "bonsai" },
            PKG + "FoodScanEterdeltaMixin", new String[] { "crittersandcompanions_food_scan_interval", "eterdelta" },
            PKG + "FoodScanBonsaiOtterMixin", new String[] { "crittersandcompanions_food_scan_interval", "bonsai" },
            PKG + "FoodScanBonsaiLeafMixin", new String[] { "crittersandcompanions_food_scan_interval", "bonsai" },
            PKG + "BehaviourFastPathBonsaiMixin", new String[] { "crittersandcompanions_behaviour_fast_path", "bonsai" });

    private static final String BUILD_BONSAI = "crittersandcompanions-2.";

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
        // The delegate's verdict comes first, so a mixin it rejects stays off whatever the table
        // says.
        if (!delegate.shouldApplyMixin(targetClassName, mixinClassName)) {
            return false;
        }

        var guardAndBuild = BUILD_MIXINS.get(mixinClassName);
        // A mixin absent from the table has no build tie and applies whenever the delegate allows
        // it.
        if (guardAndBuild == null) {
            return true;
        }

        var build = Guards.matchedBuild(guardAndBuild[0]);
        // Any tag other than "eterdelta" takes the bonsai branch. For example, a matched build of
        // "crittersandcompanions-2.0.1" applies NecklaceLoopBonsaiMixin but not
        // NecklaceLoopEterdeltaMixin. An empty string does the reverse, and null leaves both off.
        return guardAndBuild[1].equals("eterdelta") ? "".equals(build) : build != null && build.startsWith(BUILD_BONSAI);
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
    }
}
