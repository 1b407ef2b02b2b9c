/*
 * Replaces the oven's getFacing() result with whatever OvenFacing.facing computes from the oven's
 * block state and the original direction.
 */
package bons.furious.mixin.cookingforblockheads_oven_c49;

import bons.furious.patch.cookingforblockheads_oven_c49.OvenFacing;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.blay09.mods.cookingforblockheads.tile.OvenBlockEntity;
import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Passes the oven's {@code getFacing()} result through {@link OvenFacing},
 * together with the oven's block state.
 */
@Mixin(value = OvenBlockEntity.class, remap = false)
public abstract class OvenFacingMixin {
    /**
     * Require 1 with allow 2 accepts one or two return points in getFacing, and each one is
     * wrapped the same way.
     */
    @ModifyReturnValue(method = "getFacing()Lnet/minecraft/core/Direction;", at = @At("RETURN"), require = 1, allow = 2)
    private Direction bons$cookingforblockheadsOvenFacing(Direction original) {
        // Casting through Object lets the mixin treat itself as the target OvenBlockEntity, whose
        // m_58900_ value is passed along with the original direction.
        return OvenFacing.facing(((OvenBlockEntity) (Object) this).m_58900_(), original);
    }
}
