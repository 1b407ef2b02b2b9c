package bons.furious.mixin.mysticalagriculture_coo49;

import net.minecraft.world.item.crafting.Ingredient;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Changes nothing: once it is applied, MysticalAgriculturePlugin's postApply hands Ingredient as it stands to
 * {@code MaProbe.record}, which checks its test method.
 */
@Mixin(value = Ingredient.class, priority = 3000, remap = false)
public abstract class IngredientProbeMixin {
}
