/*
 * Lets HnnModelHolders supply the holder that DataModelItem.getStoredModel returns for a stack; a
 * non-null result replaces the original lookup entirely, while null lets the original method run.
 */
package bons.furious.mixin.hostilenetworks_coo49;

import bons.furious.patch.hostilenetworks_coo49.HnnModelHolders;

import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "dev.shadowsoffire.hostilenetworks.item.DataModelItem", remap = false)
public abstract class HnnStoredModelMixin {

	/**
	 * require and allow of 1 make loading fail unless exactly one injection lands at the head of
	 * this method.
	 */
	@Inject(method = "getStoredModel(Lnet/minecraft/world/item/ItemStack;)Ldev/shadowsoffire/placebo/reload/DynamicHolder;", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
	private static void bons$hostilenetworksCoo49StoredModel(final ItemStack stack, final CallbackInfoReturnable<DynamicHolder<?>> info) {
		final var holder = HnnModelHolders.stored(stack);

		if (holder != null) {
			info.setReturnValue(holder);
		}
	}
}
