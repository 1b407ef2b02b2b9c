/*
 * Intercepts the static FluidGeneratorsHandler.generate at its head. When FluidLean is enabled, it
 * returns FluidLean's answer for the same directions, position, level and generators in place of
 * the original body. A null answer from FluidLean lets the original method run, and so does a
 * disabled FluidLean.
 */
package bons.furious.mixin.immersiveweathering_c49;

import bons.furious.patch.immersiveweathering_c49.FluidLean;

import com.google.common.collect.ImmutableList;
import com.mojang.datafixers.util.Pair;
import com.ordana.immersive_weathering.data.fluid_generators.FluidGeneratorsHandler;
import com.ordana.immersive_weathering.data.fluid_generators.IFluidGenerator;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hands {@code FluidGeneratorsHandler.generate} to {@link FluidLean} when enabled; a {@code null} result falls back
 * to the original method.
 */
@Mixin(value = FluidGeneratorsHandler.class, remap = false)
public abstract class FluidGeneratorsLeanMixin {

    @Inject(
            method = "generate(Ljava/util/List;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/Level;Lcom/google/common/collect/ImmutableList;)Ljava/util/Optional;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private static void bons$iwC49Generate(
            List<Direction> directions, BlockPos pos, Level level,
            ImmutableList<IFluidGenerator> generators,
            CallbackInfoReturnable<Optional<Pair<BlockPos, SoundEvent>>> ci) {
        if (!FluidLean.enabled) {
            return;
        }
        // Null and empty differ here. Null leaves the callback uncancelled and the original runs,
        // while an empty Optional is a real result and skips the original with no fluid generated.
        Optional<Pair<BlockPos, SoundEvent>> hit = FluidLean.generate(directions, pos, level, generators);
        if (hit != null) {
            ci.setReturnValue(hit);
        }
    }
}
