/*
 * Makes Tesla network distance recalculation lazy: while TeslaDistances is enabled, the six
 * internal recalculateDistances calls only set a per-network dirty flag, and bons$flushDistances
 * performs one real rebuild when current values are needed. Extra flushes run before an entity is
 * unregistered, before a live entity at the same position is replaced, and before all networks are
 * cleared, so pending work runs against the membership it was queued for. TeslaDistances is told
 * of each deferral and each rebuild.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.LazyTeslaNetwork;
import bons.furious.patch.companions_coo49.TeslaDistances;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;
import dev.xylonity.companions.common.tesla.TeslaNetwork;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TeslaNetwork.class, remap = false)
public abstract class TeslaNetworkLazyMixin implements LazyTeslaNetwork {
    @Shadow
    @Final
    private static Map<ResourceKey<Level>, TeslaNetwork> NETWORKS;

    @Shadow
    @Final
    private Map<BlockPos, AbstractTeslaBlockEntity> blockEntities;

    @Shadow
    public abstract void recalculateDistances();

    /**
     * volatile so a flag set on one thread is seen by another that later flushes.
     */
    @Unique
    private volatile boolean bons$distancesDirty;

    @Inject(method = "unregisterBlockEntity", at = @At("HEAD"))
    private void bons$flushBeforeLeave(AbstractTeslaBlockEntity blockEntity, CallbackInfo ci) {
        bons$flushDistances();
    }

    @Inject(method = "registerBlockEntity", at = @At("HEAD"))
    private void bons$flushBeforeReplace(AbstractTeslaBlockEntity blockEntity, CallbackInfo ci) {
        if (bons$distancesDirty) {
            // Flushes only when a different, not m_58901_, entity already holds this m_58899_ key,
            // so the rebuild runs while it is still in blockEntities.
            AbstractTeslaBlockEntity existing = blockEntities.get(blockEntity.m_58899_());
            if (existing != null && existing != blockEntity && !existing.m_58901_()) {
                bons$flushDistances();
            }
        }
    }

    /**
     * require and allow of 6 demand exactly six matching call sites; any other count fails at
     * load.
     */
    @WrapOperation(
        method = {"registerBlockEntity", "unregisterBlockEntity", "onConnectionAdded", "onConnectionRemoved", "indexEntityOutgoing", "removeEntityNode"},
        at = @At(value = "INVOKE", target = "Ldev/xylonity/companions/common/tesla/TeslaNetwork;recalculateDistances()V"),
        require = 6, allow = 6
    )
    private void bons$deferRebuild(TeslaNetwork network, Operation<Void> rebuild) {
        if (TeslaDistances.enabled) {
            bons$distancesDirty = true;
            TeslaDistances.deferred();
            return;
        }
        // Disabled: rebuild immediately as the original code does.
        rebuild.call(network);
    }

    @Override
    public void bons$flushDistances() {
        if (bons$distancesDirty) {
            // Cleared before rebuilding, so a deferral made during or after recalculateDistances
            // sets the flag again rather than being lost.
            bons$distancesDirty = false;
            TeslaDistances.rebuilt();
            recalculateDistances();
        }
    }

    @Inject(method = "clearAll", at = @At("HEAD"))
    private static void bons$flushBeforeClear(CallbackInfo ci) {
        // Covers every level's network, each flushing only if dirty.
        for (TeslaNetwork network : NETWORKS.values()) {
            ((LazyTeslaNetwork) network).bons$flushDistances();
        }
    }
}
