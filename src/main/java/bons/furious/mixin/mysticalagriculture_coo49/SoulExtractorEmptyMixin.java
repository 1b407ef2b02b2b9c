/*
 * Cuts short the Mystical Agriculture soul extractor's recipe lookup. The single checkAndGet call
 * inside getActiveRecipe is wrapped, and SoulExtractorEmpty decides from the item handler whether
 * the original lookup is needed.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** For an empty input, clears the cached recipe and returns null instead of
 *  calling checkAndGet; a nonempty input leaves the call untouched. */
@Mixin(value = com.blakebr0.mysticalagriculture.tileentity.SoulExtractorTileEntity.class, remap = false)
public abstract class SoulExtractorEmptyMixin {
    /**
     * require = 1 and allow = 1 make the mixin fail unless getActiveRecipe contains exactly one
     * checkAndGet call.
     */
    @WrapOperation(method = "getActiveRecipe()Lcom/blakebr0/mysticalagriculture/api/crafting/ISoulExtractionRecipe;",
            at = @At(value = "INVOKE", target = "Lcom/blakebr0/cucumber/inventory/CachedRecipe;checkAndGet(Lcom/blakebr0/cucumber/inventory/BaseItemStackHandler;Lnet/minecraft/world/level/Level;)Lnet/minecraft/world/item/crafting/Recipe;"),
            require = 1, allow = 1)
    private net.minecraft.world.item.crafting.Recipe<?> bons$mysticalagricultureSoulEmpty(com.blakebr0.cucumber.inventory.CachedRecipe cached, com.blakebr0.cucumber.inventory.BaseItemStackHandler handler, net.minecraft.world.level.Level level, com.llamalad7.mixinextras.injector.wrapoperation.Operation<net.minecraft.world.item.crafting.Recipe<?>> checkAndGet) {
        // The cached recipe is reset through CachedRecipeAccessor before null is returned, so a
        // recipe stored for earlier contents is not kept once the input is empty.
        if (bons.furious.patch.mysticalagriculture_coo49.SoulExtractorEmpty.enabled && bons.furious.patch.mysticalagriculture_coo49.SoulExtractorEmpty.empty(handler)) {
            ((CachedRecipeAccessor) cached).bons$mysticalagricultureCachedRecipe(null);
            return null;
        }
        return checkAndGet.call(cached, handler, level);
    }
}
