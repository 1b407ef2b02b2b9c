/*
 * Lets DryChests decide, per tick, whether Subtle Effects' chest ticker should stop before it
 * queries the chest block. The hook runs just before the first such ChestBlock call in
 * positionedTick. It receives the ticker's level and position, the strategy flag and the
 * other-chest position from the method's locals, and the two animation counters. If DryChests.skip
 * returns true, the rest of that tick is cancelled.
 */
package bons.furious.mixin.subtleeffects;

import bons.furious.patch.subtleeffects.DryChests;

import com.llamalad7.mixinextras.sugar.Local;

import einstein.subtle_effects.ticking.tickers.BlockPosTicker;
import einstein.subtle_effects.ticking.tickers.ChestBlockEntityTicker;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Extending BlockPosTicker gives the hook direct access to the inherited level and pos fields.
 */
@Mixin(value = ChestBlockEntityTicker.class, remap = false)
public abstract class ChestTickerDryGuardMixin extends BlockPosTicker {

    @Shadow
    private int ticksSinceLastAnimation;

    @Shadow
    private int animationTicks;

    /**
     * Exists only so the class compiles against BlockPosTicker's constructor.
     */
    private ChestTickerDryGuardMixin(Level level, BlockPos pos) {
        super(level, pos);
    }

    /**
     * Ordinal 0 picks the first matching ChestBlock call in positionedTick, so later calls are not
     * hooked.
     */
    @Inject(
            method = "positionedTick",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/ChestBlock;m_51508_(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/core/BlockPos;)Z",
                    ordinal = 0
            ),
            cancellable = true
    )
    private void bons$seDryChest(
            CallbackInfo ci,
            @Local(ordinal = 0) boolean isSingleStrategy,
            @Local(ordinal = 0) BlockPos otherChestPos) {
        if (DryChests.skip(
                level,
                pos,
                isSingleStrategy,
                otherChestPos,
                animationTicks,
                ticksSinceLastAnimation
        )) {
            // Cancelling returns from positionedTick before the ChestBlock call, so nothing after
            // it runs this tick.
            ci.cancel();
        }
    }
}
