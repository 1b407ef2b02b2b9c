// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe, written from this mod's calls.
package com.blakebr0.mysticalagriculture.crafting.recipe;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;

public class SoulExtractionRecipe implements Recipe<Container> {
    private final NonNullList<Ingredient> inputs;

    public SoulExtractionRecipe(Ingredient input) {
        this.inputs = NonNullList.m_122780_(1, input);
    }

    /** matches: the input slot passes the ingredient. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return inputs.get(0).test(container.m_8020_(0));
    }

    /** getIngredients */
    public NonNullList<Ingredient> m_7527_() {
        return inputs;
    }
}
