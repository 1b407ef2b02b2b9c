/*
 * Injects at the head of the corpse entity's two inventory-empty checks. While CorpseScans.enabled
 * is set, it returns CorpseScans' answer, computed from the entity's stored death, and the
 * original body never runs. Otherwise the original check runs unchanged.
 */
package bons.furious.mixin.corpse_coo49;

import bons.furious.patch.corpse_coo49.CorpseScans;

import de.maxhenkel.corpse.corelib.death.Death;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When enabled, the corpse's inventory-empty checks are answered by {@link CorpseScans} from the stored death.
 */
@Mixin(targets = "de.maxhenkel.corpse.entities.CorpseEntity", remap = false)
public abstract class CorpseIdleScanMixin {

    /**
     * The entity's own death field is read at each call, so the answer follows whatever death the
     * entity holds at that moment.
     */
    @Shadow
    private Death death;

    /**
     * With require and allow both at 1, the mixin fails to apply unless exactly one head injection
     * point matches.
     */
    @Inject(method = "isMainInventoryEmpty()Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$corpseCoo49MainEmpty(CallbackInfoReturnable<Boolean> cir) {
        if (!CorpseScans.enabled)
            return;
        // Setting the return value on a cancellable callback returns at once, so the original scan
        // is skipped.
        cir.setReturnValue(CorpseScans.mainEmpty(death));
    }

    @Inject(method = "isAdditionalInventoryEmpty()Z", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$corpseCoo49AdditionalEmpty(CallbackInfoReturnable<Boolean> cir) {
        if (!CorpseScans.enabled)
            return;
        cir.setReturnValue(CorpseScans.additionalEmpty(death));
    }

}
