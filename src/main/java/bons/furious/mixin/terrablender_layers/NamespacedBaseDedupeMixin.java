/*
 * Replaces the base rule source that TerraBlender's namespaced surface rule reads inside apply
 * with whatever StackedLayers.baseFor returns for this rule and that base, so the rest of apply
 * works on the returned source.
 */
package bons.furious.mixin.terrablender_layers;

import bons.furious.patch.terrablender_layers.StackedLayers;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.level.levelgen.SurfaceRules;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import terrablender.worldgen.surface.NamespacedSurfaceRuleSource;

/**
 * At apply time a stacked chain evaluates its flattened base ({@link StackedLayers#baseFor}) in place of the base
 * it holds.
 */
@Mixin(value = NamespacedSurfaceRuleSource.class, remap = false)
public abstract class NamespacedBaseDedupeMixin {
    /**
     * With require = 0 the mixin still applies when apply holds no GETFIELD of base, and the rule
     * then keeps evaluating its own base.
     */
    @ModifyExpressionValue(method = "apply", require = 0, at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
            target = "Lterrablender/worldgen/surface/NamespacedSurfaceRuleSource;base:Lnet/minecraft/world/level/levelgen/SurfaceRules$RuleSource;"))
    private SurfaceRules.RuleSource bons$flattenedBase(SurfaceRules.RuleSource base) {
        return StackedLayers.baseFor(this, base);
    }
}
