/*
 * Gives Deferral the first look at each addRecipes call on JEI's internal recipe manager, passing
 * it the manager, the recipe type and the recipe list. When Deferral returns true the call is
 * cancelled, so those recipes are not added at that point.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.recipes.RecipeManagerInternal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code RecipeManagerInternal.addRecipes}: lets {@link Deferral} hold back a recipe add, in which
 * case the original call is cancelled.
 */
@Mixin(value = RecipeManagerInternal.class, remap = false)
public abstract class RecipeManagerInternalDeferralMixin {

    @Inject(
            method = "addRecipes(Lmezz/jei/api/recipe/RecipeType;Ljava/util/List;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private void bons$holdLaterRecipes(
            RecipeType<?> recipeType,
            List<?> recipes,
            CallbackInfo ci
    ) {
        // The cast through Object is needed because the mixin class is not a subtype of
        // RecipeManagerInternal. At runtime this is the manager instance itself.
        if (Deferral.beforeAdd((RecipeManagerInternal) (Object) this, recipeType, recipes)) {
            ci.cancel();
        }
    }
}
