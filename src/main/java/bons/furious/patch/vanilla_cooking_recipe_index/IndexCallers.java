package bons.furious.patch.vanilla_cooking_recipe_index;

/**
 * The other mods whose smelting lookups this layer answers.
 * <p>
 * Each caller's lookups are answered from the first-match table instead of walking the recipe type, and each can be
 * switched off by its own flag.
 */
public final class IndexCallers {

    /** Cooking for Blockheads' oven finding its smelting recipe. */
    public static final CookingRecipeIndex.Caller COOKING_FOR_BLOCKHEADS = CookingRecipeIndex.caller(
            "cookingforblockheads_oven_result_index", "cookingforblockheadsOvenResultIndex",
            "Cooking for Blockheads' oven finds its smelting recipe from the index");

    /** Mystical Agriculture's essence furnaces finding their smelting recipe. */
    public static final CookingRecipeIndex.Caller MYSTICAL_AGRICULTURE = CookingRecipeIndex.caller(
            "mysticalagriculture_essence_furnace_recipe_index", "mysticalagricultureEssenceFurnaceRecipeIndex",
            "Mystical Agriculture's essence furnaces find their smelting recipe from the index");

    /**
     * Not instantiated. Each Caller is built when this class loads, which is also when its flag
     * property is read. For example, bons_and_furious.cookingforblockheadsOvenResultIndex=false
     * switches that caller off.
     */
    private IndexCallers() {}
}
