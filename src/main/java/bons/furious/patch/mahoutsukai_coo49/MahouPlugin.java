package bons.furious.patch.mahoutsukai_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin for the Mahou Tsukai mixins. Delegates everything to
 * {@link PureMixinPlugin}, records what the probe mixins observe, and withholds
 * the projector precheck mixin when any probe found its target changed.
 */
public final class MahouPlugin implements IMixinConfigPlugin {

    /** Package of the Mahou Tsukai mixins. */
    private static final String PKG = "bons.furious.mixin.mahoutsukai_coo49.";

    /** The probe mixins whose targets are checked against the shipped bytecode. */
    private static final Set<String> PROBES = Set.of(
            PKG + "MahouEffectUtilProbeMixin",
            PKG + "MahouEnchantmentHelperProbeMixin",
            PKG + "MahouItemStackProbeMixin",
            PKG + "MahouForgeItemStackProbeMixin",
            PKG + "MahouForgeItemProbeMixin");

    private static final String PRECHECK = PKG + "MahouProjectorPrecheckMixin";

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The plugin every call is handed to. */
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
        // The table decides first. The precheck is withheld only when the table would apply it.
        final boolean fromTable = delegate.shouldApplyMixin(targetClassName, mixinClassName);
        // This can only see probes already recorded in postApply. If none has been recorded yet,
        // the mixin applies, and MahouProjector.hasEnchantment still asks as shipped until all
        // five bits are set.
        if (fromTable && PRECHECK.equals(mixinClassName)
                && MahouProjectorProbe.anyRefused()) {
            LOGGER.warn("Bons and Furious: mahoutsukai_projector_enchant_precheck stands aside "
                            + "({}); RenderProjectorEnchant is left unchanged by it",
                    MahouProjectorProbe.why());
            return false;
        }
        return fromTable;
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override
    public List<String> getMixins() {
        return delegate.getMixins();
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass,
                         final String mixinClassName, final IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass,
                          final String mixinClassName, final IMixinInfo mixinInfo) {
        // The probe is recorded after the delegate, against the target as transformed so far.
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
        // compare the probed target with its shipped bytecode
        if (PROBES.contains(mixinClassName)) {
            // The package prefix is cut off because bitOf and verdict match on the simple mixin
            // name.
            MahouProjectorProbe.record(
                    mixinClassName.substring(PKG.length()), targetClass);
        }
    }
}
