/*
 * Lets IdleFluids cancel Subtle Effects' water animateTick handler before any of its body runs.
 * The decision takes no arguments, so it does not depend on the level, position or fluid state.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.IdleFluids;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.WaterFluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WaterFluid.class, priority = 1500, remap = false)
public abstract class WaterSteamIdleMixin {

    /**
     * Targets the handler added by Subtle Effects' WaterFluidMixin; require and expect of 0 let
     * the game load even if that handler is absent.
     */
    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.fluid.WaterFluidMixin",
            name = "animateTick"
    )
    @Inject(
            method = "@MixinSquared:Handler",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            expect = 0
    )
    private void bons$seWaterSteamIdle(Level level, BlockPos pos, FluidState fluidState,
                                       RandomSource source, CallbackInfo ci,
                                       CallbackInfo cancelInfo) {
        if (IdleFluids.skipWater()) {
            cancelInfo.cancel();
        }
    }
}
