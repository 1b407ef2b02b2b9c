/*
 * Gives HnnKillFix.handled the first look at each updateModels call in HostileEvents, with the
 * learner stack, entity type and bonus; when it returns true the original update is cancelled,
 * otherwise it runs as usual.
 */
package bons.furious.mixin.hostilenetworks_coo49;

import bons.furious.patch.hostilenetworks_coo49.HnnKillFix;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.shadowsoffire.hostilenetworks.HostileEvents", remap = false)
public abstract class HnnUnboundModelKillMixin {

	@Inject(method = "updateModels(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/EntityType;I)V", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
	private static void bons$hostilenetworksCoo49UpdateModels(final ItemStack learner, final EntityType<?> entityType,
		final int bonus, final CallbackInfo info) {
		// This runs before any original code, so a cancel leaves the learner stack as handled left
		// it.
		if (HnnKillFix.handled(learner, entityType, bonus)) {
			info.cancel();
		}
	}
}
