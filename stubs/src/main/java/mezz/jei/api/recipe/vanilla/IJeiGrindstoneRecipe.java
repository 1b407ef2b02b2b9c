// Stand-in for JEI's mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe, written from this mod's calls.
package mezz.jei.api.recipe.vanilla;

/** A grindstone recipe JEI shows. */
public interface IJeiGrindstoneRecipe {
}
