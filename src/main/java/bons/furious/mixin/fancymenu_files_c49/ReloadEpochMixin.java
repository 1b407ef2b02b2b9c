/*
 * Calls LocalSourceMemo.reloaded() each time ScreenCustomization.reloadFancyMenu() starts.
 */
package bons.furious.mixin.fancymenu_files_c49;

import bons.furious.patch.fancymenu_files_c49.LocalSourceMemo;

import de.keksuccino.fancymenu.customization.ScreenCustomization;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies LocalSourceMemo whenever FancyMenu reloads.
 */
@Mixin(value = ScreenCustomization.class, remap = false)
public abstract class ReloadEpochMixin {

    /**
     * Placing this at HEAD makes the notice come before any of the reload's own work. Setting
     * require and allow to one makes mixin application fail unless exactly one such point matches.
     */
    @Inject(method = "reloadFancyMenu()V",
            at = @At("HEAD"),
            require = 1, allow = 1)
    private static void bons$fancymenuFilesC49Reloaded(CallbackInfo ci) {
        LocalSourceMemo.reloaded();
    }
}
