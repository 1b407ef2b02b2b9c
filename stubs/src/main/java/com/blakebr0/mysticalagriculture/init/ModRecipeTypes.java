// Stand-in for Mystical Agriculture's com.blakebr0.mysticalagriculture.init.ModRecipeTypes, written from this mod's calls.
package com.blakebr0.mysticalagriculture.init;

import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.RegistryObject;

public final class ModRecipeTypes {
    public static final RegistryObject<RecipeType<SoulExtractionRecipe>> SOUL_EXTRACTION = RegistryObject.standIn(new RecipeType<>() {
    });

    private ModRecipeTypes() {
    }
}
