/*
 * Caches the Pair from the first getModelFromStack call in tick(), along with the model stack
 * instance held at that moment, and serves the later lookups of the same tick from it. The second
 * and third getModelFromStack calls share one helper that returns the cached Pair, and both
 * getRFTick calls return its second value cast to int. Reuse needs leoEnabled on, an entity that
 * is exactly VSBlockEntity, and the same stack instance. In LEO_SHADOW mode the original still
 * runs and both results go to the shadow comparison.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerTickStats;

import com.leo.sanguine_networks.block.entity.VSBlockEntity;
import com.leo.sanguine_networks.util.Pair;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Keeps the first getModelFromStack result of a tick and reuses it for the later calls on the same
 * model stack, and its second value for the getRFTick calls.
 */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class LeoSacrificerTickStatsMixin {
    /**
     * Overwritten at each tick's first getModelFromStack call and never cleared. While it is still
     * null, before any tick has run, every reuse check falls back to the original call.
     */
    @Unique private Pair bons$sanguineLeoTickStats;
    /**
     * Compared by reference only, so a replaced stack forces a fresh computation even if it holds
     * an equal item.
     */
    @Unique private ItemStack bons$sanguineLeoTickStatsStack;

    @Shadow public abstract ItemStack getModelStack();

    @ModifyExpressionValue(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/leo/sanguine_networks/block/entity/VSBlockEntity;getModelFromStack(Lnet/minecraft/world/item/ItemStack;)Lcom/leo/sanguine_networks/util/Pair;",
                    ordinal = 0
            ),
            require = 1,
            allow = 1
    )
    private Pair bons$sanguineLeoTickStatsKeep(Pair stats) {
        // Only records the value; tick() receives exactly what getModelFromStack returned.
        bons$sanguineLeoTickStats = stats;
        // The cache key is the entity's current model stack read through getModelStack(), not the
        // argument passed to the intercepted call.
        bons$sanguineLeoTickStatsStack = getModelStack();
        return stats;
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/leo/sanguine_networks/block/entity/VSBlockEntity;getModelFromStack(Lnet/minecraft/world/item/ItemStack;)Lcom/leo/sanguine_networks/util/Pair;",
                    ordinal = 1
            ),
            require = 1,
            allow = 1
    )
    private Pair bons$sanguineLeoTickStatsSecond(VSBlockEntity self, ItemStack stack, Operation<Pair> original) {
        // Ordinals 1 and 2 need separate injectors because each must match exactly one call; both
        // delegate to the same reuse helper.
        return bons$sanguineLeoTickStatsAgain(self, stack, original);
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/leo/sanguine_networks/block/entity/VSBlockEntity;getModelFromStack(Lnet/minecraft/world/item/ItemStack;)Lcom/leo/sanguine_networks/util/Pair;",
                    ordinal = 2
            ),
            require = 1,
            allow = 1
    )
    private Pair bons$sanguineLeoTickStatsThird(VSBlockEntity self, ItemStack stack, Operation<Pair> original) {
        return bons$sanguineLeoTickStatsAgain(self, stack, original);
    }

    @Unique
    private Pair bons$sanguineLeoTickStatsAgain(VSBlockEntity self, ItemStack stack, Operation<Pair> original) {
        Pair stats = bons$sanguineLeoTickStats;

        // Falls back to the original call when the feature is off or nothing is cached yet. It
        // also does so when the entity is a subclass rather than VSBlockEntity itself, or when the
        // argument is not the cached stack instance.
        if (!SacrificerTickStats.leoEnabled
                || stats == null
                || self.getClass() != VSBlockEntity.class
                || stack != bons$sanguineLeoTickStatsStack) {
            return original.call(self, stack);
        }

        // Shadow mode still computes the fresh Pair and passes the cached and fresh halves to
        // shadowPair under one key. The fresh Pair is handed over too, and tick() gets whatever
        // shadowPair returns.
        if (SacrificerTickStats.LEO_SHADOW) {
            Pair fresh = original.call(self, stack);
            return SacrificerTickStats.shadowPair(
                    "sanguinenetworks_leo_tick_stats_reuse",
                    stats.first,
                    stats.second,
                    fresh.first,
                    fresh.second,
                    fresh
            );
        }

        // The true argument tags this reuse as coming from this variant; SacrificerTickStatsMixin
        // passes false.
        SacrificerTickStats.reusedOne(true);
        return stats;
    }

    /**
     * require and allow of 2 bind this single injector to both getRFTick calls in tick().
     */
    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/leo/sanguine_networks/block/entity/VSBlockEntity;getRFTick()I"
            ),
            require = 2,
            allow = 2
    )
    private int bons$sanguineLeoTickStatsEnergy(VSBlockEntity self, Operation<Integer> original) {
        Pair stats = bons$sanguineLeoTickStats;

        // Uses the same conditions as the helper above, except that getRFTick has no stack
        // argument, so the cached stack is compared with the entity's current model stack.
        if (!SacrificerTickStats.leoEnabled
                || stats == null
                || self.getClass() != VSBlockEntity.class
                || bons$sanguineLeoTickStatsStack != getModelStack()) {
            return original.call(self);
        }

        // For example, a cached second value of 40 makes both getRFTick calls return 40 without
        // recomputing.
        int reused = (int) stats.second;

        if (SacrificerTickStats.LEO_SHADOW) {
            return SacrificerTickStats.shadow("sanguinenetworks_leo_tick_stats_reuse", reused, original.call(self));
        }

        SacrificerTickStats.reusedOne(true);
        return reused;
    }
}
