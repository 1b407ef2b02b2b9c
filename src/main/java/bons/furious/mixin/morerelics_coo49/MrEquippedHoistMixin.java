package bons.furious.mixin.morerelics_coo49;

import bons.furious.patch.morerelics_coo49.MrHoist;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Lets MrHoist take over the equipped relic scan over a player's curios.
 */
@Mixin(targets = "com.blorb.morerelics.MoreRelicsUtil", remap = false)
public abstract class MrEquippedHoistMixin {

	/**
	 * The lambda name depends on its position inside actuallyGetEquippedRelics, and require = 1
	 * makes loading fail if it no longer resolves.
	 */
	private static final String SCAN = "lambda$actuallyGetEquippedRelics$0(Ljava/util/List;Ltop/theillusivec4/curios/api/type/capability/ICuriosItemHandler;)V";

	/**
	 * relics is the list the lambda fills, and a true result from MrHoist.scan skips the scan for
	 * this curios handler.
	 */
	@Inject(method = SCAN,
			at = @At("HEAD"), cancellable = true,
			require = 1, allow = 1, remap = false)
	private static void bons$morerelicsCoo49Scan(List<Object> relics, ICuriosItemHandler curios, CallbackInfo ci) {
		// Cancelling skips only the lambda body, not its caller
		if (MrHoist.scan(relics, curios))
			ci.cancel();
	}

}
