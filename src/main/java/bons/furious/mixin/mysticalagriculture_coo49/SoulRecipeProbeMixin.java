package bons.furious.mixin.mysticalagriculture_coo49;

import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Changes nothing: once it is applied, MysticalAgriculturePlugin's postApply hands SoulExtractionRecipe as it
 * stands to {@code MaProbe.record}, which checks its two matches methods.
 */
@Mixin(value = SoulExtractionRecipe.class, priority = 3000, remap = false)
public abstract class SoulRecipeProbeMixin {
}
