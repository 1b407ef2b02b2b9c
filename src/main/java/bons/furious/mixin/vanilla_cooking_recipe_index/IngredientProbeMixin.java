package bons.furious.mixin.vanilla_cooking_recipe_index;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;

/** Adds nothing; once applied, RecipeIndexPlugin has Ingredient checked against the shipped class. */
@Mixin(value = Ingredient.class, remap = false)
public abstract class IngredientProbeMixin {
}
