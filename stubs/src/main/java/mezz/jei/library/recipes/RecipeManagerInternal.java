// Stand-in for JEI's mezz.jei.library.recipes.RecipeManagerInternal, written from this mod's calls.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;

/** JEI's recipe store: the recipes of each type, in the order they were added. */
public class RecipeManagerInternal {
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();

    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes) {
        this.recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(recipes);
    }
}
