/*
 * A Mixin config plugin that forwards every callback to a PureMixinPlugin instance. Only
 * shouldApplyMixin adds logic: after the delegate's own verdict, it gates the two anger-map mixins
 * on the build that Guards reports for one key.
 */
package bons.furious.patch.emf_render;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Delegates to {@link PureMixinPlugin} and picks which anger-map mixin applies from the EMF build
 * matched for {@code emf_anger_map_prune}: the 3.2 mixin when the matched build is empty, the 3.3
 * mixin when it starts with {@code emf-3.3.}.
 */
public final class EmfRenderPlugin implements IMixinConfigPlugin
{
    /**
     * The Guards key whose matched build picks between the two anger-map mixins.
     */
    private static final String KEY = "emf_anger_map_prune";
    private static final String ANGER_32 = "bons.furious.mixin.emf_render.EmfAngerMapMixin";
    private static final String ANGER_33 = "bons.furious.mixin.emf_render.EmfMathAngerMapMixin";

    /**
     * Prefix test for the 3.3 mixin: a matched build that begins "emf-3.3." selects ANGER_33,
     * while a build without this prefix selects it only if it is empty, and then it selects
     * ANGER_32.
     */
    private static final String BUILD_33 = "emf-3.3.";

    private final PureMixinPlugin delegate = new PureMixinPlugin();

    @Override
    public void onLoad(String pkg)
    {
        delegate.onLoad(pkg);
    }

    @Override
    public String getRefMapperConfig()
    {
        return delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClass, String mixinClass)
    {
        // The delegate's veto comes first, so a mixin it rejects never applies, whatever build was
        // matched.
        if (!delegate.shouldApplyMixin(targetClass, mixinClass))
        {
            return false;
        }
        if (ANGER_32.equals(mixinClass))
        {
            // A null matched build fails both this test and the one below, so neither anger-map
            // mixin applies.
            return "".equals(Guards.matchedBuild(KEY));
        }
        if (ANGER_33.equals(mixinClass))
        {
            String build = Guards.matchedBuild(KEY);
            return build != null && build.startsWith(BUILD_33);
        }
        // Every other mixin follows the delegate's verdict alone.
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets)
    {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins()
    {
        return delegate.getMixins();
    }

    @Override
    public void preApply(String targetClass, ClassNode targetClassNode, String mixinClass, IMixinInfo mixinInfo)
    {
        delegate.preApply(targetClass, targetClassNode, mixinClass, mixinInfo);
    }

    @Override
    public void postApply(String targetClass, ClassNode targetClassNode, String mixinClass, IMixinInfo mixinInfo)
    {
        delegate.postApply(targetClass, targetClassNode, mixinClass, mixinInfo);
    }
}
