/*
 * Adds one Object slot to every RecipeManager and exposes it through the getter and setter of
 * CookingRecipeIndex.Holder, so a cooking index can be stored per manager and read back later.
 */
package bons.furious.mixin.vanilla_cooking_recipe_index;

import bons.furious.patch.vanilla_cooking_recipe_index.CookingRecipeIndex;

import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives each RecipeManager a slot for its cooking recipe index; once applied, RecipeIndexPlugin has the merged class
 * checked against the shipped one.
 */
@Mixin(value = RecipeManager.class, remap = false)
public abstract class RecipeManagerIndexMixin implements CookingRecipeIndex.Holder {

    /**
     * Starts null until the setter runs. volatile, so a value set on one thread is seen by reads
     * on any other.
     */
    @Unique
    private volatile Object bons$cookingIndex;

    @Override
    public Object bons$cookingIndex() {
        return this.bons$cookingIndex;
    }

    @Override
    public void bons$cookingIndex(final Object value) {
        this.bons$cookingIndex = value;
    }
}
