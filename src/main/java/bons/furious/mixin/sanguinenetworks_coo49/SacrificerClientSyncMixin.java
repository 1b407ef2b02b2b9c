/*
 * While SacrificerClientSync.enabled is set, a condition guards the one Level call inside sync()
 * and decides whether it runs.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerClientSync;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the block-update call in `sync()` when it runs on a client-side level.
 */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerClientSyncMixin {
    @WrapWithCondition(
            method = "sync()V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;m_7260_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;I)V"
            ),
            require = 1,
            allow = 1
    )
    private boolean bons$sanguineClientNoRemesh(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // The skip needs a non-null level, its f_46443_ flag set and the feature enabled. Any
        // other case, including a null level, lets the call run with its original arguments.
        if (level != null && level.f_46443_ && SacrificerClientSync.enabled) {
            // Records the skip; returning false drops the call for this sync() invocation only.
            SacrificerClientSync.skipped(false);
            return false;
        }

        return true;
    }
}
