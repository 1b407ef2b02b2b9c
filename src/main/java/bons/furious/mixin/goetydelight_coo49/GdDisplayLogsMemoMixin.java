/*
 * Wraps all of `CraftingDisplayHandler.getLogItems`, returning whatever `GdLogs.logs` produces for
 * the `DISPLAY` key, with the original list-building call handed over for it to invoke.
 */
package bons.furious.mixin.goetydelight_coo49;

import bons.furious.patch.goetydelight_coo49.GdLogs;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes {@code CraftingDisplayHandler.getLogItems} through {@link GdLogs#logs}.
 */
@Mixin(targets = "net.v_black_cat.goetydelight.init.CraftingDisplayHandler", remap = false)
public abstract class GdDisplayLogsMemoMixin {

    @WrapMethod(method = "getLogItems()Ljava/util/List;")
    private static List bons$goetydelightDisplayLogs(final Operation<List> original) {
        // `DISPLAY` keeps this caller apart from `RecraftBoatPlate`, which shares the routine
        // under `RECRAFT`.
        return GdLogs.logs(GdLogs.DISPLAY, original);
    }
}
