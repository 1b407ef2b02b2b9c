package bons.furious.mixin.celestialcore_match_c49;

import bons.furious.patch.celestialcore_match_c49.RecipeBlockMatch;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** The fluid half: a fluid transformation recipe only matches when {@link RecipeBlockMatch} also
 * accepts the recipe's fluid block under the item. */
@Pseudo
@Mixin(targets = "com.xiaoyue.celestial_core.content.recipes.FluidTransformationRecipe",
        remap = false)
public abstract class FluidRecipeBlockMixin {

    @ModifyReturnValue(
            method = "matches(Lcom/xiaoyue/celestial_core/content/recipes/FluidTransformationRecipe$Inv;"
                    + "Lnet/minecraft/world/level/Level;)Z",
            at = @At("RETURN"))
    private boolean bons$celestialcore_match_c49Fluid(boolean matched) {
        // The block check only runs when the recipe's own match succeeded. The flag is false here
        // and true in the block recipe's check.
        return matched && RecipeBlockMatch.blockUnder(fluid, false);
    }

    /**
     * Filled from the target's public fluid field.
     */
    @Shadow public Block fluid;

}
