/*
 * Wraps all of `RecraftBoatPlate.getLogItems`, returning whatever `GdLogs.logs` produces for the
 * `RECRAFT` key, with the original list-building call handed over for it to invoke.
 */
package bons.furious.mixin.goetydelight_coo49;

import bons.furious.patch.goetydelight_coo49.GdLogs;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes {@code RecraftBoatPlate.getLogItems} through {@link GdLogs#logs}.
 */
@Mixin(targets = "net.v_black_cat.goetydelight.recipe.RecraftBoatPlate", remap = false)
public abstract class GdRecraftLogsMemoMixin {

    @WrapMethod(method = "getLogItems()Ljava/util/List;")
    private static List bons$goetydelightRecraftLogs(final Operation<List> original) {
        // `RECRAFT` keeps this caller apart from `CraftingDisplayHandler`, which shares the
        // routine under `DISPLAY`.
        return GdLogs.logs(GdLogs.RECRAFT, original);
    }
}
