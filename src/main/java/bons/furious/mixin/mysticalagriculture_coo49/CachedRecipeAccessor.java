/*
 * Declares a setter for Cucumber's CachedRecipe.recipe field. An accessor with one argument and a
 * void return writes the field instead of reading it.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.cucumber.inventory.CachedRecipe;

import net.minecraft.world.item.crafting.Recipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Setter of Cucumber's CachedRecipe.recipe, for SoulExtractorEmptyMixin to clear the kept recipe. */
@Mixin(value = CachedRecipe.class, remap = false)
public interface CachedRecipeAccessor {
    /**
     * Any Recipe, or null, replaces the stored value directly.
     */
    @Accessor("recipe")
    void bons$mysticalagricultureCachedRecipe(Recipe<?> recipe);
}
