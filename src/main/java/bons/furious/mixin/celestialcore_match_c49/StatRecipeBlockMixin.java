package bons.furious.mixin.celestialcore_match_c49;

import bons.furious.patch.celestialcore_match_c49.RecipeBlockMatch;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** The block half: a Celestial Core transformation recipe only matches when
 * {@link RecipeBlockMatch} also accepts the recipe's block under the item. */
@Pseudo
@Mixin(targets = "com.xiaoyue.celestial_core.content.recipes.TransformationRecipe", remap = false)
public abstract class StatRecipeBlockMixin {

    @ModifyReturnValue(
            method = "matches(Lcom/xiaoyue/celestial_core/content/recipes/TransformationRecipe$Inv;"
                    + "Lnet/minecraft/world/level/Level;)Z",
            at = @At("RETURN"))
    private boolean bons$celestialcore_match_c49Stat(boolean matched) {
        // Evaluated only after the recipe's own match succeeded. The flag is true here and false
        // in the fluid recipe's check.
        return matched && RecipeBlockMatch.blockUnder(stat, true);
    }

    /**
     * Filled from the target's public stat field.
     */
    @Shadow public Block stat;

}
