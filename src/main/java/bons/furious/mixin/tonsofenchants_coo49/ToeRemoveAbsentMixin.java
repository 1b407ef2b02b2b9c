/*
 * Guards the AttributeInstance.m_22130_ call inside the removeModifier lambda of
 * PU.AttributeHelper. The call is skipped whenever ToeLean.removeIsNoOp returns true for that
 * instance and modifier.
 */
package bons.furious.mixin.tonsofenchants_coo49;

import bons.furious.patch.tonsofenchants_coo49.ToeLean;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Targets the same helper class as the lookup mixin. Each mixin wraps a different method, so they
 * do not collide.
 */
@Mixin(targets = "com.deltajay.tonsofenchants.util.PU$AttributeHelper", remap = false)
public abstract class ToeRemoveAbsentMixin {
    // Skips removeModifier calls that ToeLean reports as no-ops.
    @WrapWithCondition(
            method = "lambda$removeModifier$3(Lnet/minecraft/world/entity/ai/attributes/"
                    + "AttributeModifier;Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/attributes/AttributeInstance;"
                            + "m_22130_(Lnet/minecraft/world/entity/ai/attributes/AttributeModifier;)V"),
            require = 1,
            allow = 1
    )
    private static boolean bons$tonsofenchantsCoo49RemoveAbsent(AttributeInstance instance,
                                                                 AttributeModifier modifier) {
        // The negation converts ToeLean's answer into WrapWithCondition's: removeIsNoOp true gives
        // false, which skips m_22130_, and removeIsNoOp false lets the removal run.
        return !ToeLean.removeIsNoOp(instance, modifier);
    }
}
