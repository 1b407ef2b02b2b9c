/*
 * Replaces the result of the isAggressive call inside the Muncher's tick with
 * UndergardenScans.muncherAggressive, which receives the original result and the entity. Only that
 * one call site is affected; exactly one match is required.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.cavern.Muncher;

/**
 * Lets {@link UndergardenScans#muncherAggressive} decide the isAggressive() result that gates the
 * Muncher's block scan in its tick.
 */
@Mixin(value = Muncher.class, remap = false)
public abstract class MuncherGriefingMixin {

    @ModifyExpressionValue(method = "m_8107_()V",
            at = @At(value = "INVOKE", target = "Lquek/undergarden/entity/cavern/Muncher;m_5912_()Z"),
            require = 1, allow = 1)
    private boolean bons$undergardenCoo49MuncherGriefing(boolean aggressive) {
        // The cast through Object is needed because the mixin class is not an Entity at compile
        // time; at runtime this is the Muncher.
        return UndergardenScans.muncherAggressive(aggressive, (net.minecraft.world.entity.Entity) (Object) this);
    }
}
