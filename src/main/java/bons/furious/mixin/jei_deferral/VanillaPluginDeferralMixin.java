/*
 * Brackets VanillaPlugin.registerRecipes with Deferral.arm at its start and Deferral.disarm at its
 * return. The anvil and grindstone makers, which ask Deferral for an arm, are therefore called
 * inside that window.
 */
package bons.furious.mixin.jei_deferral;

import bons.furious.patch.jei_deferral.Deferral;

import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.library.plugins.vanilla.VanillaPlugin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Arms the recipe deferral while the vanilla plugin registers its recipes and disarms it when
 * registration returns.
 */
@Mixin(value = VanillaPlugin.class, remap = false)
public abstract class VanillaPluginDeferralMixin {

    @Inject(method = "registerRecipes", at = @At("HEAD"), remap = false)
    private void bons$armDeferral(IRecipeRegistration recipeRegistration, CallbackInfo ci) {
        Deferral.arm();
    }

    /**
     * A RETURN injection runs before each normal return. It does not run when an exception leaves
     * registerRecipes.
     */
    @Inject(method = "registerRecipes", at = @At("RETURN"), remap = false)
    private void bons$disarmDeferral(IRecipeRegistration recipeRegistration, CallbackInfo ci) {
        Deferral.disarm();
    }
}
