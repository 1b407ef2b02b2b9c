/*
 * Injects at the head of TagFilterItem's filter and filterItem methods. Each asks TagKeyReuse for
 * an int answer about the filter stack and the tested stack or item.
 */
package bons.furious.mixin.itemfilters;

import bons.furious.patch.itemfilters.TagKeyReuse;

import dev.latvian.mods.itemfilters.item.TagFilterItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The tag filter's two tests answer from {@link TagKeyReuse}: 1 matches, 2 does not, 0 runs the mod's own test. */
@Mixin(value = TagFilterItem.class, remap = false)
public abstract class TagFilterItemKeyReuseMixin {
    @Inject(method = "filter(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/ItemStack;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$filterKeptKey(ItemStack filter, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        int answer = TagKeyReuse.filter(this, filter, stack);
        // Any nonzero answer cancels: 1 returns true, and every other nonzero value returns false,
        // not only 2. For example, 2 sets false, while 0 lets the mod's own matching run.
        if (answer != 0) cir.setReturnValue(answer == 1);
    }

    @Inject(method = "filterItem(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/item/Item;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void bons$filterItemKeptKey(ItemStack filter, Item item, CallbackInfoReturnable<Boolean> cir) {
        // filterItem tests a bare Item rather than a stack, so it has its own TagKeyReuse entry
        // point with the same answer convention.
        int answer = TagKeyReuse.filterItem(this, filter, item);
        if (answer != 0) cir.setReturnValue(answer == 1);
    }
}
