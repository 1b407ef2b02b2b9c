/*
 * Adjusts Subtle Effects' lava animateTick handler in two places. The first hook runs where the
 * handler first loads the int constant 1 and can cancel the handler's remaining work for a given
 * lava position. The second hook passes the handler's first double drawn from the RandomSource
 * through IdleFluids.lavaDraw, so the draw can be altered without cancelling. Both use require and
 * expect of 0, so if the handler's shape differs, the hook is skipped instead of failing.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.IdleFluids;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.LavaFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = LavaFluid.class, priority = 1500, remap = false)
public abstract class LavaSparksIdleMixin {

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.fluid.LavaFluidMixin",
            name = "animateTick"
    )
    @Inject(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "CONSTANT",
                    args = {"intValue=1"},
                    ordinal = 0
            ),
            cancellable = true,
            require = 0,
            expect = 0
    )
    private void bons$seLavaCovered(Level level, BlockPos pos, FluidState fluidState,
                                    RandomSource source, CallbackInfo ci,
                                    CallbackInfo cancelInfo) {
        // The cast through Object is needed because this mixin class is not declared as a Fluid
        // subtype, though at runtime this is the LavaFluid instance.
        if (IdleFluids.skipLava((Fluid) (Object) this, level, pos)) {
            // Cancelling cancelInfo returns early from the Subtle Effects handler only, not from
            // the lava fluid's own animateTick.
            cancelInfo.cancel();
        }
    }

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.fluid.LavaFluidMixin",
            name = "animateTick"
    )
    @ModifyExpressionValue(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/util/RandomSource;m_188500_()D",
                    ordinal = 0
            ),
            require = 0,
            expect = 0
    )
    private double bons$seLavaShadowDraw(double original) {
        // The returned value replaces the first draw wherever the handler uses it.
        return IdleFluids.lavaDraw(original);
    }
}
