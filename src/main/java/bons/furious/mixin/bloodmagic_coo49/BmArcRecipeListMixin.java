/*
 * Redirects the single RecipeManager list lookup inside getARC to BmRecipes.arcList, passing the
 * manager, the requested recipe type and the level from getARC's arguments. The two item stacks
 * and the fluid stack appear in the handler only to match getARC's parameters and are not
 * forwarded.
 */
package bons.furious.mixin.bloodmagic_coo49;

import bons.furious.patch.bloodmagic_coo49.BmRecipes;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Routes getARC's recipe list lookup through BmRecipes. */
@Mixin(targets = "wayoftime.bloodmagic.impl.BloodMagicRecipeRegistrar", remap = false)
public abstract class BmArcRecipeListMixin {

    /**
     * require and allow of 1 stop the mixin from applying unless getARC holds exactly one such
     * call.
     */
    @Redirect(method = "getARC(Lnet/minecraft/world/level/Level;"
            + "Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraftforge/fluids/FluidStack;)Lwayoftime/bloodmagic/recipe/RecipeARC;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/item/crafting/RecipeManager;m_44013_"
                            + "(Lnet/minecraft/world/item/crafting/RecipeType;)Ljava/util/List;"),
            require = 1, allow = 1, remap = false)
    private List bons$bloodmagicCoo49ArcList(RecipeManager manager, RecipeType<?> requested,
            Level level, ItemStack input, ItemStack subInput, FluidStack tankInput) {
        return BmRecipes.arcList(manager, requested, level);
    }
}
