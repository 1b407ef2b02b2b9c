// Stand-in for JEI's mezz.jei.api.recipe.vanilla.IJeiAnvilRecipe, written from this mod's calls.
package mezz.jei.api.recipe.vanilla;

/** An anvil recipe JEI shows. */
public interface IJeiAnvilRecipe {
}
