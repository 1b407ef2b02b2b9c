/*
 * Replaces the first getRFTick call in tick() with a getModelFromStack lookup on the current model
 * stack, stores the Pair and stack, and returns the Pair's second value. The second getRFTick call
 * takes and clears the stored Pair, then returns that same value if four conditions still hold:
 * the feature is on, the entity is exactly VSBlockEntity, the model stack is the same instance and
 * plainModels() is true. Otherwise it calls the original.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerTickStats;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;
import com.luna.sanguine_networks.util.Pair;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Computes the model stats at the first `getRFTick` call of a tick and reuses the energy value at
 * the second one, as long as the model stack is still the same instance.
 */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerTickStatsMixin {
    @Unique
    private Pair bons$sanguineTickStats;

    @Unique
    private ItemStack bons$sanguineTickStatsStack;

    @Shadow
    public abstract ItemStack getModelStack();

    @Shadow
    public abstract Pair getModelFromStack(ItemStack stack);

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/luna/sanguine_networks/block/entity/VSBlockEntity;getRFTick()I",
                    ordinal = 0
            ),
            require = 1,
            allow = 1
    )
    private int bons$sanguineTickStatsFirst(VSBlockEntity self, Operation<Integer> original) {
        if (!SacrificerTickStats.enabled
                || self.getClass() != VSBlockEntity.class
                || !SacrificerTickStats.plainModels()) {
            // Clearing here stops a Pair left from an earlier tick from reaching the second call.
            bons$sanguineTickStats = null;
            return original.call(self);
        }

        ItemStack stack = getModelStack();
        // When enabled, the original getRFTick never runs for this call; the Pair's second value
        // stands in for it.
        Pair stats = getModelFromStack(stack);
        bons$sanguineTickStats = stats;
        bons$sanguineTickStatsStack = stack;
        return (int) stats.second;
    }

    @WrapOperation(
            method = "tick()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/luna/sanguine_networks/block/entity/VSBlockEntity;getRFTick()I",
                    ordinal = 1
            ),
            require = 1,
            allow = 1
    )
    private int bons$sanguineTickStatsEnergy(VSBlockEntity self, Operation<Integer> original) {
        Pair stats = bons$sanguineTickStats;
        // Cleared before any check, so each stored Pair serves at most one reuse.
        bons$sanguineTickStats = null;

        if (!SacrificerTickStats.enabled
                || stats == null
                || self.getClass() != VSBlockEntity.class
                || bons$sanguineTickStatsStack != getModelStack()
                || !SacrificerTickStats.plainModels()) {
            return original.call(self);
        }

        int reused = (int) stats.second;

        // Shadow mode still runs the original getRFTick and returns whatever shadow yields for the
        // pair of results.
        if (SacrificerTickStats.SHADOW) {
            return SacrificerTickStats.shadow("sanguinenetworks_tick_stats_reuse", reused, original.call(self));
        }

        // false tags this reuse as coming from this mixin; the Leo variant passes true.
        SacrificerTickStats.reusedOne(false);
        return reused;
    }
}
