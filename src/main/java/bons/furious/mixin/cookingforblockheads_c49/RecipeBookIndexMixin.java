/*
 * Replaces the provider list fetched inside two recipe book menu methods with the result of
 * KitchenIndex.open, and wraps both whole methods so KitchenIndex.close runs when they finish. The
 * index is opened partway through each method, at the provider fetch, and closed at its end.
 */
package bons.furious.mixin.cookingforblockheads_c49;

import bons.furious.patch.cookingforblockheads_c49.KitchenIndex;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.blay09.mods.cookingforblockheads.KitchenMultiBlock;
import net.blay09.mods.cookingforblockheads.api.capability.IKitchenItemProvider;
import net.blay09.mods.cookingforblockheads.menu.RecipeBookMenu;
import net.minecraft.world.entity.player.Inventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Opens a {@link KitchenIndex} over the item providers fetched in
 * {@code findAndSendItemList()} and {@code findAndSendRecipes(...)}, and closes
 * it when either method returns.
 */
@Mixin(value = RecipeBookMenu.class, remap = false)
public abstract class RecipeBookIndexMixin {
    /**
     * The list returned by getItemProviders is handed to KitchenIndex.open, and the menu uses
     * whatever open returns. Setting require and allow both to 2 makes mixin loading fail unless
     * exactly two such call sites are matched across the two methods.
     */
    @WrapOperation(
            method = { "findAndSendItemList()V", "findAndSendRecipes(Lnet/minecraft/world/item/ItemStack;Z)V" },
            at = @At(value = "INVOKE",
                    target = "Lnet/blay09/mods/cookingforblockheads/registry/CookingRegistry;getItemProviders(Lnet/blay09/mods/cookingforblockheads/KitchenMultiBlock;Lnet/minecraft/world/entity/player/Inventory;)Ljava/util/List;"),
            require = 2, allow = 2)
    private List<IKitchenItemProvider> bons$indexedProviders(KitchenMultiBlock km, Inventory inventory,
                                                             Operation<List<IKitchenItemProvider>> original) {
        return KitchenIndex.open(original.call(km, inventory));
    }

    @WrapMethod(method = "findAndSendItemList()V")
    private void bons$itemListScope(Operation<Void> original) {
        try {
            original.call();
        } finally {
            // Because this sits in a finally block, the index opened during the wrapped method is
            // closed even when that method throws.
            KitchenIndex.close();
        }
    }

    @WrapMethod(method = "findAndSendRecipes(Lnet/minecraft/world/item/ItemStack;Z)V")
    private void bons$recipesScope(net.minecraft.world.item.ItemStack item, boolean updateItems,
                                   Operation<Void> original) {
        try {
            original.call(item, updateItems);
        } finally {
            // The recipe search follows the same closing rule, and an exception from the original
            // still propagates after close has run.
            KitchenIndex.close();
        }
    }
}
