// Stand-in for Cucumber's com.blakebr0.cucumber.inventory.CachedRecipe, written from this mod's calls.
package com.blakebr0.cucumber.inventory;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public class CachedRecipe {
    private final RecipeType<?> type;
    private Recipe<?> recipe;

    public CachedRecipe(RecipeType<?> type) {
        this.type = type;
    }
}
