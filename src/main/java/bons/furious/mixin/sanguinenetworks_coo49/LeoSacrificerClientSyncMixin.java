/*
 * Wraps the single Level m_7260_ call inside VSBlockEntity.sync so it can be dropped. When the
 * level is non-null, its f_46443_ flag is true and SacrificerClientSync.leoEnabled is set, the
 * call is not made and SacrificerClientSync.skipped(true) records it. Otherwise the original call
 * runs with its arguments unchanged.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerClientSync;

import com.leo.sanguine_networks.block.entity.VSBlockEntity;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class LeoSacrificerClientSyncMixin {
    // Skips the block update that sync() sends on the client side when enabled.
    @WrapWithCondition(
        method = "sync()V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7260_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/world/level/block/state/BlockState;I)V"),
        require = 1,
        allow = 1
    )
    private boolean bons$sanguineLeoClientNoRemesh(
        final Level level,
        final BlockPos pos,
        final BlockState oldState,
        final BlockState newState,
        final int flags
    ) {
        // A null level takes the normal path, so this check never dereferences it and the original
        // call receives the null level exactly as before.
        if (level != null && level.f_46443_ && SacrificerClientSync.leoEnabled) {
            SacrificerClientSync.skipped(true);
            return false;
        }

        return true;
    }
}
