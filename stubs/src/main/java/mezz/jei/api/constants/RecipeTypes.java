// Stand-in for JEI's mezz.jei.api.constants.RecipeTypes, written from this mod's calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe;
import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeTypes {
    public static final RecipeType<IJeiAnvilRecipe> ANVIL =
            new RecipeType<>(new ResourceLocation("minecraft", "anvil"), IJeiAnvilRecipe.class);
    public static final RecipeType<IJeiGrindstoneRecipe> GRINDSTONE =
            new RecipeType<>(new ResourceLocation("minecraft", "grindstone"), IJeiGrindstoneRecipe.class);

    private RecipeTypes() {
    }
}
