/*
 * Injects at the head of ModularRouterBlockEntity.calculateIncomingRedstonePower. When the
 * RouterExtruderSides switch is on and m_128456_ on the router's extension data tag returns true,
 * it returns RouterExtruderSides.power for this router and position and skips the original body.
 */
package bons.furious.mixin.modularrouters_coo49;

import bons.furious.patch.modularrouters_coo49.RouterExtruderSides;

import me.desht.modularrouters.block.tile.ModularRouterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the router's incoming redstone power calculation when the
 * router has no extension data.
 */
@Mixin(value = ModularRouterBlockEntity.class, remap = false)
public abstract class RouterRedstoneMixin {

	@Shadow
	public abstract CompoundTag getExtensionData();

	@Inject(method = "calculateIncomingRedstonePower(Lnet/minecraft/core/BlockPos;)I",
			at = @At("HEAD"), cancellable = true,
			require = 1, allow = 1)
	private void bons$modularroutersExtruderSides(BlockPos pos, CallbackInfoReturnable<Integer> cb) {
		// Returning without setting a value lets the original calculation run.
		if (!RouterExtruderSides.enabled) return;

		CompoundTag nbt = getExtensionData();
		// Any tag for which m_128456_ is false keeps the original behaviour.
		if (!nbt.m_128456_()) return;

		// Setting the return value on a cancellable callback cancels the original method, and the
		// cast through Object lets the mixin refer to itself as the target type.
		cb.setReturnValue(RouterExtruderSides.power((ModularRouterBlockEntity) (Object) this, pos));
	}

}
