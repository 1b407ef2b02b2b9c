// Stand-in for Cognition's com.cyanogen.experienceobelisk.recipe.InfectingRecipe, written from this mod's calls.
package com.cyanogen.experienceobelisk.recipe;

import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public class InfectingRecipe implements Recipe<Container> {
    /** matches: the stand-in recipe has no ingredients to match. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        // Always false in this stub, unlike the real recipe, which tests the container against its
        // ingredients.
        return false;
    }

    public static class Type implements RecipeType<InfectingRecipe> {
        public static final Type INSTANCE = new Type();
    }
}
