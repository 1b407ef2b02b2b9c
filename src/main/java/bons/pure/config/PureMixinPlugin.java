/*
 * Filters each mixin through the guard table as mixins are chosen. shouldApplyMixin looks up the
 * mixin's row of flag, patch key and mod id. It refuses the mixin when the row is missing, the
 * flag's property is false, the mod is absent, or the key is not decided to apply. The other hooks
 * do nothing, and onLoad only keeps the package for the debug log.
 */
package bons.pure.config;

import java.util.List;
import java.util.Set;

import bons.furious.guard.Guards;
import net.minecraftforge.fml.loading.LoadingModList;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * The plugin of every mixin config: the guard table decides. A mixin applies only when the table has its row, its
 * flag ({@code bons_and_furious.<flag>}) is not {@code false}, the mod it targets is loaded and its patch key is
 * decided {@link Guards.State#APPLY}. The group plugins wrap this one and can only refuse further. All mixins are
 * {@code remap = false}, so there is no refmap.
 */
public final class PureMixinPlugin implements IMixinConfigPlugin {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private String mixinPackage;

    public PureMixinPlugin() {
    }

    @Override
    public void onLoad(String mixinPackage) {
        this.mixinPackage = mixinPackage;
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        String[] row = Guards.mixin(mixinClassName);
        if (row == null) {
            LOGGER.warn("Bons and Furious: {} has no row in the guard table; it is left out", mixinClassName);
            return false;
        }
        String flag = row[0], key = row[1], mod = row[2];
        // A flag of "-" means the mixin has no switch of its own; otherwise only the value false,
        // in any case, refuses it.
        if (!flag.equals("-") && "false".equalsIgnoreCase(System.getProperty("bons_and_furious." + flag))) return false;
        LoadingModList mods = LoadingModList.get();
        // A null mod list is treated like a missing mod, so the mixin is refused.
        if (mods == null || mods.getModFileById(mod) == null) return false;
        // A key of "-" applies without consulting Guards.decide.
        boolean apply = key.equals("-") || Guards.decide(key).state() == Guards.State.APPLY;
        LOGGER.debug("Bons and Furious: {} {} {} ({})", mixinClassName, apply ? "applies to" : "is withheld from",
                targetClassName, mixinPackage);
        return apply;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null adds no mixins beyond those the config lists.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
