/*
 * Passes the float that the hunters mark handler's bonus method returns through
 * RefinedFixes.bonus, so callers see the adjusted value.
 */
package bons.furious.mixin.refinedmod_coo49;

import bons.furious.patch.refinedmod_coo49.RefinedFixes;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The target is named by string, so this class compiles without that mod's class present.
 */
@Mixin(targets = "net.refinedrain.refinedmod.effect.hunters_mark.HuntersMarkHandler", remap = false)
public abstract class RefinedHuntersMarkBonusMixin {

    // require=1 — a renamed target method fails here at apply instead of silently doing nothing.
    @ModifyReturnValue(method = "getBonusModifier(ILnet/minecraft/world/entity/LivingEntity;)F", at = @At("RETURN"), require = 1, allow = 1)
    private static float bons$refinedmodCoo49BonusFloor(float original) {
        // Whatever bonus returns replaces the original result outright.
        return RefinedFixes.bonus(original);
    }
}
