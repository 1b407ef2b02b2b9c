/*
 * Records the block state the client level's display-tick sampler picked, together with its
 * position, in DisplayTickPlan just before the block's own display-tick call. This recorded state
 * is what the plan mixin later offers in place of a fresh level read.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickPlan;

import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 999 is lower than the 1500 used by the other mixins in this package.
 */
@Mixin(value = ClientLevel.class, priority = 999, remap = false)
public abstract class DisplayTickStateCaptureMixin {

    /**
     * allow of 1 limits the injection to a single matching call; require and expect of 0 let the
     * game load if the call is not found.
     */
    @Inject(
            method = "m_233612_",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/Block;m_214162_(Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/util/RandomSource;)V"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private void bons$seCaptureSampledState(int centerX, int centerY, int centerZ,
                                            int distance, RandomSource random, Block block,
                                            BlockPos.MutableBlockPos mutablePos, CallbackInfo ci,
                                            @Local(ordinal = 0) BlockState state) {
        // The mutable position is reused across iterations of the sampler, so it must be captured
        // at this call rather than read later.
        DisplayTickPlan.capture(this, mutablePos, state);
    }
}
