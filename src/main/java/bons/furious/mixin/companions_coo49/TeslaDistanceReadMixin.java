/*
 * Forces a Tesla block entity's network to run any deferred distance rebuild before distances are
 * read, before m_183515_, m_5995_ and m_142466_ run, and before an outgoing connection is added or
 * removed. Every hook goes through bons$flushNetwork, which asks the level's network, cast to
 * LazyTeslaNetwork, to flush. TeslaNetworkLazyMixin is what leaves rebuilds pending in the first
 * place.
 */
package bons.furious.mixin.companions_coo49;

import bons.furious.patch.companions_coo49.LazyTeslaNetwork;
import bons.furious.patch.companions_coo49.TeslaDistances;

import dev.xylonity.companions.common.blockentity.AbstractTeslaBlockEntity;
import dev.xylonity.companions.common.tesla.ConnectionTarget;
import dev.xylonity.companions.common.tesla.TeslaNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbstractTeslaBlockEntity.class, remap = false)
public abstract class TeslaDistanceReadMixin extends BlockEntity {
    /**
     * Present only so the class compiles as a BlockEntity subclass and can use the inherited
     * f_58857_ field.
     */
    private TeslaDistanceReadMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Unique
    private void bons$flushNetwork() {
        // When TeslaDistances is disabled, rebuilds are never deferred, so there is nothing to
        // flush.
        if (!TeslaDistances.enabled) return;
        // Only flush on the server thread; other threads leave the rebuild pending
        if (f_58857_ instanceof ServerLevel serverLevel && !serverLevel.m_7654_().m_18695_()) return;
        // Null when TeslaDistances has no network for this level, in which case nothing is
        // pending.
        TeslaNetwork network = TeslaDistances.existing(f_58857_);
        if (network != null) {
            ((LazyTeslaNetwork) network).bons$flushDistances();
        }
    }

    @Inject(method = "getDistance", at = @At("HEAD"))
    private void bons$distanceRead(CallbackInfoReturnable<Integer> cir) {
        bons$flushNetwork();
    }

    /**
     * Flushing at the head means whatever the body writes into the tag comes from current
     * distances.
     */
    @Inject(method = "m_183515_", at = @At("HEAD"))
    private void bons$distanceSaved(CompoundTag tag, CallbackInfo ci) {
        bons$flushNetwork();
    }

    @Inject(method = "m_5995_", at = @At("HEAD"))
    private void bons$distanceSent(CallbackInfoReturnable<CompoundTag> cir) {
        bons$flushNetwork();
    }

    /**
     * Settles any pending rebuild against the current connections before they change.
     */
    @Inject(method = {"addOutgoing", "removeOutgoing"}, at = @At("HEAD"))
    private void bons$outgoingChanges(ConnectionTarget target, CallbackInfo ci) {
        bons$flushNetwork();
    }

    @Inject(method = "m_142466_", at = @At("HEAD"))
    private void bons$outgoingLoaded(CompoundTag tag, CallbackInfo ci) {
        bons$flushNetwork();
    }
}
