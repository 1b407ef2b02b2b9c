/*
 * Routes every call to Simply Swords' Config.safeValueFetch through RereadWindow.fetch, which
 * receives the command, the default value and the original operation, and decides when and whether
 * that original runs.
 */
package bons.furious.mixin.simplyswords_reread_c49;

import bons.furious.patch.simplyswords_reread_c49.RereadWindow;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.sweenus.simplyswords.config.Config;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = Config.class, remap = false, priority = 1100)
public abstract class ConfigRereadWindowMixin {

    @WrapMethod(method = "safeValueFetch")
    private static void bons$rereadWindow(String command, String defaultValue,
                                          Operation<Void> original) {
        RereadWindow.fetch(command, defaultValue, original);
    }
}
