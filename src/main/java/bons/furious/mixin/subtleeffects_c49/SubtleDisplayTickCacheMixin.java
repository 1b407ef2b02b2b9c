/*
 * Feeds and uses DisplayTickStateCache inside Subtle Effects' client animateTick handler. One
 * wrapper passes each block state to the cache as it reaches a BlockState boolean check, then
 * returns the check's real result. The other two wrappers ask the cache whether to skip the
 * handler's walk over its special display-tick map and its chest trySpawn call.
 * TickerInitCacheResetMixin invalidates this cache when Subtle Effects re-initializes its block
 * tickers.
 */
package bons.furious.mixin.subtleeffects_c49;

import bons.furious.patch.subtleeffects_c49.DisplayTickStateCache;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Caches SE's already-sampled client display-tick state.
 */
@Mixin(value = ClientLevel.class, priority = 1500, remap = false)
public abstract class SubtleDisplayTickCacheMixin {

    /**
     * allow of 1 means only one matching call in the handler is wrapped.
     */
    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin",
            name = "animateTick"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/state/BlockState;m_60795_()Z"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private boolean bons$seCacheState(BlockState state, Operation<Boolean> original) {
        // The state is handed to the cache before the original check, so it is recorded whatever
        // that check returns.
        DisplayTickStateCache.state(state);
        // The original result is passed through unchanged, so the handler's branching is not
        // altered.
        return original.call(state);
    }

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin",
            name = "animateTick"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Map;forEach(Ljava/util/function/BiConsumer;)V"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private void bons$seCacheSpecialWalk(Map<?, ?> specialDisplayTicks,
                                         BiConsumer<?, ?> action,
                                         Operation<Void> original) {
        // When the cache reports no special entries, forEach is not called at all and the action
        // runs for no entry.
        if (!DisplayTickStateCache.noSpecial(specialDisplayTicks)) {
            original.call(specialDisplayTicks, action);
        }
    }

    @TargetHandler(
            mixin = "einstein.subtle_effects.mixin.client.ClientLevelMixin",
            name = "animateTick"
    )
    @WrapOperation(
            method = "@MixinSquared:Handler",
            at = @At(
                    value = "INVOKE",
                    target = "Leinstein/subtle_effects/ticking/tickers/ChestBlockEntityTicker;trySpawn(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)V"
            ),
            require = 0,
            expect = 0,
            allow = 1
    )
    private void bons$seCacheChest(Level level, BlockPos pos, BlockState state,
                                   Operation<Void> original) {
        // Skipping leaves the chest ticker untouched for this state; otherwise the call proceeds
        // with the original arguments.
        if (!DisplayTickStateCache.noChest(state)) {
            original.call(level, pos, state);
        }
    }
}
