/*
 * When Deferral grants the grindstone arm, JEI's grindstone recipe building is replaced with
 * scheduled work. The repair stream is built inside the snapshotting window, so the
 * getAllItemStacks redirect gives it a copied ingredient list. Its iterator and a disenchant
 * helper then go to Deferral.scheduleGrindstone. The helper is picked by comparing the build
 * Guards matched for jei_join_recipe_deferral with Deferral.JEI_1559. Each helper gets lambdas
 * that call the shadowed statics or the platform helper, and these capture the menu and platform
 * helper from this call.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.guard.Guards;
import bons.furious.patch.jei_deferral.Deferral;
import bons.furious.patch.jei_deferral.GrindstoneDisenchant;
import bons.furious.patch.jei_deferral.GrindstoneDisenchantGroups;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import mezz.jei.api.recipe.vanilla.IJeiGrindstoneRecipe;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.common.platform.IPlatformRecipeHelper;
import mezz.jei.library.plugins.vanilla.grindstone.GrindstoneRecipeMaker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.GrindstoneMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * {@link GrindstoneRecipeMaker#getGrindstoneRecipes(IIngredientManager, IPlatformRecipeHelper,
 * GrindstoneMenu)}: the repair recipes and the disenchant recipes are handed to {@link Deferral}
 * instead of being built right away, and an empty list is returned. The matched JEI build decides
 * whether disenchanting goes through {@link GrindstoneDisenchant} or {@link GrindstoneDisenchantGroups}.
 */
@Mixin(value = GrindstoneRecipeMaker.class, remap = false)
public abstract class GrindstoneRecipeMakerDeferralMixin {

    /**
     * The AssertionError bodies run only if the mixin is not applied. Once it is applied, calls to
     * these shadows reach GrindstoneRecipeMaker's own private static methods.
     */
    @Shadow(remap = false)
    private static Stream<IJeiGrindstoneRecipe> getRepairRecipes(
            IPlatformRecipeHelper platformRecipeHelper,
            IIngredientManager ingredientManager,
            GrindstoneMenu grindstoneContainer
    ) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private static boolean canEnchant(
            IPlatformRecipeHelper platformRecipeHelper,
            ItemStack itemStack,
            Enchantment enchantment,
            ResourceLocation enchantmentDrawableLocation
    ) {
        throw new AssertionError();
    }

    @Shadow(remap = false)
    private static IJeiGrindstoneRecipe getGrindstoneRecipe(
            IPlatformRecipeHelper platformRecipeHelper,
            GrindstoneMenu grindstoneContainer,
            ItemStack repairer,
            ItemStack enchantee,
            ResourceLocation enchantmentDrawableLocation
    ) {
        throw new AssertionError();
    }

    @Inject(
            method = "getGrindstoneRecipes(Lmezz/jei/api/runtime/IIngredientManager;Lmezz/jei/common/platform/IPlatformRecipeHelper;Lnet/minecraft/world/inventory/GrindstoneMenu;)Ljava/util/List;",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void bons$deferGrindstoneRecipes(
            IIngredientManager ingredientManager,
            IPlatformRecipeHelper platformRecipeHelper,
            GrindstoneMenu grindstoneContainer,
            CallbackInfoReturnable<List<IJeiGrindstoneRecipe>> cir
    ) {
        // A false result leaves the original method to run in full.
        if (!Deferral.takeGrindstoneArm()) {
            return;
        }
        Stream<IJeiGrindstoneRecipe> repairs;
        Deferral.snapshotting(true);
        try {
            // Called here only to obtain the stream. While the flag is on, the redirect at the end
            // of this class copies the ingredient collection used inside.
            repairs = getRepairRecipes(platformRecipeHelper, ingredientManager, grindstoneContainer);
        } finally {
            // Reset in finally so that a throw cannot leave the flag on for later callers of
            // getRepairRecipes.
            Deferral.snapshotting(false);
        }
        // Calling equals on the constant means a null from matchedBuild falls through to the else
        // branch instead of throwing.
        if (Deferral.JEI_1559.equals(Guards.matchedBuild("jei_join_recipe_deferral"))) {
            // This helper's recipe factory takes the drawable location and goes through the
            // shadowed getGrindstoneRecipe. The other helper's factory takes only the repairer and
            // enchantee and asks the platform helper for the grindstone result directly.
            GrindstoneDisenchant disenchant = new GrindstoneDisenchant(
                    (itemStack, enchantment, location) -> canEnchant(platformRecipeHelper, itemStack, enchantment, location),
                    (repairer, enchantee, location) -> getGrindstoneRecipe(platformRecipeHelper, grindstoneContainer, repairer, enchantee, location)
            );
            Deferral.scheduleGrindstone(repairs.iterator(), disenchant);
        } else {
            GrindstoneDisenchantGroups disenchant = new GrindstoneDisenchantGroups(
                    (itemStack, enchantment, location) -> canEnchant(platformRecipeHelper, itemStack, enchantment, location),
                    (repairer, enchantee) -> platformRecipeHelper.getGrindstoneResult(grindstoneContainer, repairer, enchantee)
            );
            Deferral.scheduleGrindstone(repairs.iterator(), disenchant);
        }
        // Setting a return value cancels the original method, so none of the grindstone recipes
        // come from this call's return value.
        cir.setReturnValue(List.of());
    }

    @Redirect(
            method = "getRepairRecipes",
            at = @At(value = "INVOKE", target = "Lmezz/jei/api/runtime/IIngredientManager;getAllItemStacks()Ljava/util/Collection;", remap = false),
            remap = false
    )
    private static Collection<ItemStack> bons$snapshotRepairIngredients(IIngredientManager ingredientManager) {
        Collection<ItemStack> all = ingredientManager.getAllItemStacks();
        // Copies only while snapshotting, so callers of getRepairRecipes outside the deferral
        // window get the manager's collection as before.
        return Deferral.snapshotting() ? List.copyOf(all) : all;
    }
}
