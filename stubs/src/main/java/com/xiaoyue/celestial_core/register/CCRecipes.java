// Stand-in for Celestial Core's com.xiaoyue.celestial_core.register.CCRecipes, written from this mod's calls.
package com.xiaoyue.celestial_core.register;

import java.util.function.Supplier;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public class CCRecipes {
    private static final RecipeType<?> TRANSFORMATION = new RecipeType<Recipe<?>>() {
    };

    /** The transformation recipe type's registry entry. */
    public static final Supplier<RecipeType<?>> RT_TRANSFORMATION = () -> TRANSFORMATION;
}
