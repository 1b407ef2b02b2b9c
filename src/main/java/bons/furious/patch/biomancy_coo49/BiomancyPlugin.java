package bons.furious.patch.biomancy_coo49;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for the {@code biomancy_spatial_query_memo} mixins: delegates to
 * {@link PureMixinPlugin} and gates the level-key and storage memo mixins on the matched Biomancy build.
 */
public final class BiomancyPlugin implements IMixinConfigPlugin {

    private static final String KEY = "biomancy_spatial_query_memo";
    private static final String PKG = "bons.furious.mixin.biomancy_coo49.";
    private static final String SDBI = PKG + "SdbiLevelKeyMixin";
    private static final String OLD_KEY = PKG + "SpatialManagerLevelKeyMixin";
    private static final String OLD_STORE = PKG + "SpatialStorageMemoMixin";
    /** Build prefix the two older memo mixins are limited to. */
    private static final String BUILD_28 = "biomancy-2.8.";

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String mixinPackage) {
        delegate.onLoad(mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return delegate.getRefMapperConfig();
    }

    /**
     * Applies nothing the delegate rejects. The SDBI level-key mixin applies only when the matched build is
     * empty; the older level-key and storage memo mixins apply only on a matched {@value #BUILD_28} build.
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The delegate's veto comes first; the build checks below can only reject further.
        if (!delegate.shouldApplyMixin(targetClassName, mixinClassName)) return false;
        if (SDBI.equals(mixinClassName)) {
            // Applies only for exactly the empty string; a null matched build does not apply it.
            return "".equals(Guards.matchedBuild(KEY));
        }
        if (OLD_KEY.equals(mixinClassName) || OLD_STORE.equals(mixinClassName)) {
            String v = Guards.matchedBuild(KEY);
            // A null matched build applies neither older mixin.
            return v != null && v.startsWith(BUILD_28);
        }
        // Every other mixin in the package applies whenever the delegate allows it.
        return true;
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
