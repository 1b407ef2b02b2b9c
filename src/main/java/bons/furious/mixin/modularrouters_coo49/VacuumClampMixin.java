package bons.furious.mixin.modularrouters_coo49;

import bons.furious.patch.modularrouters_coo49.RouterVacuumClamp;

import me.desht.modularrouters.logic.compiled.CompiledVacuumModule;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Clamps the amount the vacuum module splits off an item stack in item mode.
 */
@Mixin(value = CompiledVacuumModule.class, remap = false)
public abstract class VacuumClampMixin {

	/**
	 * Only the first argument of the single m_41620_ call in handleItemMode is rewritten, and
	 * require and allow of 1 demand exactly one match.
	 */
	@ModifyArg(method = "handleItemMode(Lme/desht/modularrouters/block/tile/ModularRouterBlockEntity;)Z",
			   at = @At(value = "INVOKE", target = "Lnet/minecraft/world/item/ItemStack;m_41620_(I)Lnet/minecraft/world/item/ItemStack;"),
			   index = 0, require = 1, allow = 1)
	private int bons$modularroutersVacuumClamp(int amount) {
		// Only negative amounts are replaced
		return amount >= 0 ? amount : RouterVacuumClamp.amount(amount);
	}

}
