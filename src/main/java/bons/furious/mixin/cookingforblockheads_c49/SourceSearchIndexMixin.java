package bons.furious.mixin.cookingforblockheads_c49;

import bons.furious.patch.cookingforblockheads_c49.KitchenIndex;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.blay09.mods.cookingforblockheads.api.SourceItem;
import net.blay09.mods.cookingforblockheads.api.capability.IKitchenItemProvider;
import net.blay09.mods.cookingforblockheads.registry.CookingRegistry;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Wraps the {@code findAnyItemStack} search in
 * {@code CookingRegistry.findSourceCandidates}: when the open
 * {@link KitchenIndex} knows the stack is absent from the providers, the
 * search is skipped and {@code null} is returned.
 */
@Mixin(value = CookingRegistry.class, remap = false)
public abstract class SourceSearchIndexMixin {
    @WrapOperation(
            method = "findSourceCandidates",
            at = @At(value = "INVOKE",
                    target = "Lnet/blay09/mods/cookingforblockheads/registry/CookingRegistry;findAnyItemStack(Lnet/minecraft/world/item/ItemStack;Ljava/util/List;Z)Lnet/blay09/mods/cookingforblockheads/api/SourceItem;"),
            require = 1, allow = 1)
    private static SourceItem bons$indexedSearch(ItemStack itemStack, List<IKitchenItemProvider> providers,
                                                 boolean extract, Operation<SourceItem> original) {
        // The index is asked about this stack against the same providers the real search would
        // scan.
        if (KitchenIndex.absent(itemStack, providers)) {
            if (!KitchenIndex.SHADOW) {
                // The index says the stack is absent, so no search is run.
                KitchenIndex.answered++;
                // A null result is also what the search gives when nothing is found, so callers
                // treat the stack as missing.
                return null;
            }

            // Shadow mode still runs the real search and records any stack
            // the index wrongly reported as absent.
            SourceItem result = original.call(itemStack, providers, extract);
            // This counts every shadow check, whether or not the index turned out to be right.
            KitchenIndex.SHADOW_CHECKS.incrementAndGet();
            if (result != null) {
                // A non-null result means the stack was present after all, so it is reported to
                // shadowFound.
                KitchenIndex.shadowFound(itemStack);
            }
            return result;
        }

        // When the index cannot rule the stack out, the original search runs untouched.
        return original.call(itemStack, providers, extract);
    }
}
