/*
 * Uses MixinSquared to inject at the head of the sendBlockEntityCaps handler that Supplementaries'
 * ChunkHolderMixin adds to the chunk packet's block entity info class, and cancels that handler
 * for block entities SignInkSync.skip accepts.
 */
package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.SignInkSync;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels Supplementaries' ChunkHolderMixin sendBlockEntityCaps handler, via
 * MixinSquared, for block entities that {@link SignInkSync} says to skip.
 */
@Mixin(targets = "net.minecraft.network.protocol.game.ClientboundLevelChunkPacketData$BlockEntityInfo", remap = false, priority = 1500)
public abstract class SignInkSyncFilterMixin {

	/**
	 * require = 0 and expect = 0 let this load without error when the handler is absent; priority
	 * 1500 applies it after default-priority mixins so the handler already exists. The first two
	 * parameters mirror the handler's own, then comes this injection's CallbackInfo.
	 */
	@SuppressWarnings("UnresolvedMixinReference")
	@TargetHandler(mixin = "net.mehvahdjukaar.supplementaries.mixins.forge.ChunkHolderMixin", name = "sendBlockEntityCaps")
	@Inject(
			method = "@MixinSquared:Handler",
			at = @At("HEAD"),
			cancellable = true,
			require = 0,
			expect = 0
	)
	private static void bons$skipNoInkTask(final BlockEntity blockEntity, final CallbackInfoReturnable<?> callbackInfo, final CallbackInfo info) {
		if (SignInkSync.skip(blockEntity)) {
			// Cancelling returns from the handler before its body runs, so no capability data is
			// sent for this block entity.
			info.cancel();
		}
	}
}
