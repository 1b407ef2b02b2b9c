/*
 * Intercepts the bag's occupied-slot query at its start and answers it from BagCount's count for
 * the bag's inventory size, skipping the original body. Control falls back to the original method
 * when the patch is off, when BagCount.plain rejects the receiver's class, or when the count is
 * UNKNOWN.
 */
package bons.furious.mixin.l2backpack_coo49;

import bons.furious.patch.l2backpack_coo49.BagCount;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Replaces `getOccupied` on plain AbstractBag instances with the count from
// BagCount when it is enabled; other subclasses run unmodified.
@Mixin(targets = "dev.xkmc.l2backpack.content.bag.AbstractBag", remap = false)
public abstract class BagOccupiedMixin {

    @Shadow
    public abstract int getInvSize(ItemStack stack);

    @Shadow
    public abstract NonNullList<ItemStack> getContent(ItemStack stack);

    @Inject(method = "getOccupied(Lnet/minecraft/world/item/ItemStack;)I", at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$l2backpack_coo49Occupied(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // The enabled flag is tested first, so BagCount.plain is only consulted while the patch is
        // on.
        if (!BagCount.enabled || !BagCount.plain(this.getClass())) return;
        int exact = BagCount.count(this.getInvSize(stack), stack);
        if (exact == BagCount.UNKNOWN) return; // no count available: let L2Backpack compute it
        // The content list is only fetched when SHADOW is set; shadow gets the exact count and
        // that list, and its result becomes the answer.
        if (BagCount.SHADOW) exact = BagCount.shadow(exact, this.getContent(stack));
        // Setting the return value cancels the original getOccupied, which is why the injection is
        // declared cancellable.
        cir.setReturnValue(exact);
    }
}
