/*
 * Mixin config plugin that forwards every callback unchanged to one PureMixinPlugin it owns. The
 * only added rule is in shouldApplyMixin: a mixin is applied only when the delegate allows it and
 * TargetGuards.tested confirms the target's owner class, the mod's presence and the method's
 * fingerprint.
 */
package bons.furious.patch.mcreator_entity_guards;

import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/*
 * Delegates to PureMixinPlugin, and additionally applies a mixin only when its target passes
 * TargetGuards.
 */
public final class EntityGuardsPlugin implements IMixinConfigPlugin
{
    private final PureMixinPlugin delegate = new PureMixinPlugin();

    public void onLoad(String mixinPackage)
    {
        this.delegate.onLoad(mixinPackage);
    }

    public String getRefMapperConfig()
    {
        return this.delegate.getRefMapperConfig();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName)
    {
        // The && short-circuits, so TargetGuards checks and warns only for mixins the delegate has
        // already accepted. A false from either side leaves the target class unchanged.
        return this.delegate.shouldApplyMixin(targetClassName, mixinClassName) && TargetGuards.tested(mixinClassName, targetClassName);
    }

    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets)
    {
        this.delegate.acceptTargets(myTargets, otherTargets);
    }

    public List<String> getMixins()
    {
        return this.delegate.getMixins();
    }

    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
    {
        this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }

    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo)
    {
        this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
    }
}
