/*
 * When AugmentLookup.enabled is set, replaces the whole of AugmentUtils.getAugment with
 * AugmentLookup.augment for the same stack and slot.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.api.tinkering.Augment;
import com.blakebr0.mysticalagriculture.api.util.AugmentUtils;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** mysticalagriculture_augment_lookup_lean: AugmentUtils.getAugment answered by AugmentLookup.augment. */
@Mixin(value = AugmentUtils.class, remap = false)
public abstract class AugmentLookupMixin {
    @Inject(method = "getAugment(Lnet/minecraft/world/item/ItemStack;I)Lcom/blakebr0/mysticalagriculture/api/tinkering/Augment;",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void bons$mysticalagricultureAugment(ItemStack stack, int slot, CallbackInfoReturnable<Augment> cir) {
        // Once the flag is on, the result is set with no condition, so even a null from augment is
        // returned and the stock body never runs. With the flag off, nothing is cancelled.
        if (bons.furious.patch.mysticalagriculture_coo49.AugmentLookup.enabled)
            cir.setReturnValue(bons.furious.patch.mysticalagriculture_coo49.AugmentLookup.augment(stack, slot));
    }
}
