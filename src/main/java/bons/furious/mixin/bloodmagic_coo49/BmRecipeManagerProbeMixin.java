package bons.furious.mixin.bloodmagic_coo49;

import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Inert mixin on RecipeManager; it only adds an unused probe method. */
@Mixin(value = RecipeManager.class, priority = 3000, remap = false)
public abstract class BmRecipeManagerProbeMixin {

    /**
     * Nothing references this method. Its only effect is that the mixin applies to RecipeManager
     * at priority 3000.
     */
    @Unique
    @SuppressWarnings("unused")
    private static boolean bons$bloodmagicCoo49Probe() {
        return true;
    }
}
