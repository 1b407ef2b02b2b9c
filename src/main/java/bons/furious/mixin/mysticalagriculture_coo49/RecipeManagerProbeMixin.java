package bons.furious.mixin.mysticalagriculture_coo49;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = net.minecraft.world.item.crafting.RecipeManager.class, priority = 3000, remap = false)
public interface RecipeManagerProbeMixin {
    /**
     * Getter only; exposes the f_44007_ map without its generic types.
     */
    @org.spongepowered.asm.mixin.gen.Accessor("f_44007_")
    java.util.Map<?, ?> bons$mysticalagricultureRecipes();
}
