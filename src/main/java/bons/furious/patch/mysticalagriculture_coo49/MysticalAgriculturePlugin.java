package bons.furious.patch.mysticalagriculture_coo49;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** The mixin plugin of mysticalagriculture_coo49: defers to PureMixinPlugin and checks the applied mixins. */
public final class MysticalAgriculturePlugin implements IMixinConfigPlugin {

    private static final String PKG = "bons.furious.mixin.mysticalagriculture_coo49.";

    /** The probe mixins whose targets MaProbe checks. */
    private static final java.util.Set<String> PROBES = java.util.Set.of(
            PKG + "RecipeManagerProbeMixin",
            PKG + "IngredientProbeMixin",
            PKG + "SoulRecipeProbeMixin");

    /**
     * Every plugin call goes to this delegate first. postApply adds its own checks after the
     * delegate's.
     */
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    private static final String SCAN = PKG + "SoulRecipeScanMixin";
    private static final String CROP = PKG + "CropNameKeyMixin";

    @Override public void onLoad(String mixinPackage) { delegate.onLoad(mixinPackage); }
    @Override public String getRefMapperConfig() { return delegate.getRefMapperConfig(); }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        return delegate.shouldApplyMixin(targetClassName, mixinClassName);
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        delegate.acceptTargets(myTargets, otherTargets);
    }

    @Override public List<String> getMixins() { return delegate.getMixins(); }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    /**
     * After a probe mixin applies, its target is checked by {@link MaProbe}; after a
     * scan mixin applies, a line is logged when its injected call is not found in the
     * method it patches.
     */
    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);

        if (PROBES.contains(mixinClassName)) {
            // Dropping the package leaves the simple name that MaProbe.record switches on. This
            // runs after the delegate's postApply, on the class as it stands once the mixin is
            // merged.
            MaProbe.record(mixinClassName.substring(PKG.length()), targetClass);
        }

        // The Soul Extractor's recipe look-up in Cucumber's CachedRecipe.check
        if (SCAN.equals(mixinClassName)) {
            // The handler is matched by the end of its name, so a prefix added when it is merged
            // does not hide it.
            census(targetClass, "check", "(Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Z",
                    "bons$mysticalagricultureSoulScan",
                    "mysticalagriculture_soul_extractor_idle_skip steps aside: the recipe look-up in"
                    + " Cucumber's CachedRecipe.check is changed by another mod; the Soul Extractor's"
                    + " recipe look-up runs as shipped");
        }

        // The name getters
        if (CROP.equals(mixinClassName)) {
            census(targetClass, "getDisplayName", "()Lnet/minecraft/network/chat/Component;",
                    "bons$mysticalagricultureCropName",
                    "mysticalagriculture_crop_name_key_memo steps aside: the String.format call in"
                    + " Mystical Agriculture's Crop.getDisplayName is changed by another mod;"
                    + " crop names are formatted as shipped");
        }
    }

    /**
     * Logs the message unless a method of the given name and descriptor calls a
     * method whose name ends with the given suffix.
     */
    private static void census(ClassNode targetClass, String targetMethod, String targetDesc,
            String synthetic, String message) {
        // This only logs and changes no enabled flag. The message is also logged when no method
        // has that name and descriptor. A failure while scanning logs nothing.
        try {
            for (MethodNode method : targetClass.methods) {
                if (!method.name.equals(targetMethod) || !method.desc.equals(targetDesc)) continue;
                for (AbstractInsnNode insn : method.instructions) {
                    // One such call in a matching method is enough, and the remaining instructions
                    // are not searched.
                    if (insn instanceof MethodInsnNode call && call.name.endsWith(synthetic)) {
                        return; // the injected call is there
                    }
                }
            }
            LogManager.getLogger("Bons and Furious").info("Bons and Furious: " + message);
        } catch (Throwable t) {
            // Nothing is logged when the class cannot be read.
        }
    }
}
