// Stand-in for JEI's mezz.jei.library.recipes.RecipeTransferManager, written from this mod's calls.
package mezz.jei.library.recipes;

public class RecipeTransferManager {
}
