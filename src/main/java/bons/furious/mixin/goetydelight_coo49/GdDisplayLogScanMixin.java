/*
 * Wraps the whole body of the item filter lambda used by `CraftingDisplayHandler.getLogItems`, so
 * each per-item test goes to `GdLogs.isLog` together with the original lambda.
 */
package bons.furious.mixin.goetydelight_coo49;

import bons.furious.patch.goetydelight_coo49.GdLogs;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Routes the log filter lambda of {@code CraftingDisplayHandler.getLogItems} through
 * {@link GdLogs#isLog}.
 */
@Mixin(targets = "net.v_black_cat.goetydelight.init.CraftingDisplayHandler", remap = false)
public abstract class GdDisplayLogScanMixin {

    @WrapMethod(method = "lambda$getLogItems$0(Lnet/minecraft/world/item/Item;)Z")
    private static boolean bons$goetydelightDisplayLogTest(final Item item,
            final Operation<Boolean> original) {
        // The original test is passed along, so `GdLogs` decides whether to run it or answer for
        // the item itself.
        return GdLogs.isLog(item, original);
    }
}
