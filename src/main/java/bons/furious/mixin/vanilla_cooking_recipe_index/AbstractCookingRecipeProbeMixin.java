package bons.furious.mixin.vanilla_cooking_recipe_index;

import net.minecraft.world.item.crafting.AbstractCookingRecipe;

import org.spongepowered.asm.mixin.Mixin;

/** Adds nothing; once applied, RecipeIndexPlugin has AbstractCookingRecipe checked against the shipped class. */
@Mixin(value = AbstractCookingRecipe.class, remap = false)
public abstract class AbstractCookingRecipeProbeMixin {
}
