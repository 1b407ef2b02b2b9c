/*
 * Replaces each RecipeManager lookup by recipe type, container and level made in the oven block
 * entity with CookingRecipeIndex.recipeFor. The call is tagged with the oven's caller constant
 * from IndexCallers, and the original lookup is handed along.
 */
package bons.furious.mixin.vanilla_cooking_recipe_index;

import bons.furious.patch.vanilla_cooking_recipe_index.CookingRecipeIndex;
import bons.furious.patch.vanilla_cooking_recipe_index.IndexCallers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Optional;

import net.blay09.mods.cookingforblockheads.tile.OvenBlockEntity;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Answers the oven's smelting lookups, in whichever of its methods they stand, from the cooking recipe index; the
 * handler is static so that it may wrap a static method too.
 */
@Mixin(value = OvenBlockEntity.class, remap = false)
public abstract class OvenRecipeIndexMixin {
    /**
     * method = "*" matches every method, static or not. require = 0 lets the mixin load even if
     * none holds the call. The raw Optional and RecipeType match the call's erased descriptor.
     */
    @WrapOperation(method = "*",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/crafting/RecipeManager;m_44015_(Lnet/minecraft/world/item/crafting/RecipeType;Lnet/minecraft/world/Container;Lnet/minecraft/world/level/Level;)Ljava/util/Optional;"),
            require = 0)
    private static Optional bons$cookingforblockheadsOvenResultIndex(RecipeManager manager, RecipeType type, Container input,
            Level level, Operation<Optional> original) {
        // Manager, type, input and level reach recipeFor unchanged, and the Optional it returns is
        // what the oven code receives in place of the manager's own result.
        return CookingRecipeIndex.recipeFor(IndexCallers.COOKING_FOR_BLOCKHEADS, manager, type, input, level, original);
    }
}
