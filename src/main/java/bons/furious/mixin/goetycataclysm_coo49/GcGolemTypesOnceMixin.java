package bons.furious.mixin.goetycataclysm_coo49;

import bons.furious.patch.goetycataclysm_coo49.GcGolems;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Hands {@code GCGolemTypes.addGolems} to {@link GcGolems}, which decides whether the original
 * registration runs.
 */
@Mixin(targets = "com.Polarice3.goety_cataclysm.init.GCGolemTypes", remap = false)
public abstract class GcGolemTypesOnceMixin {

    @WrapMethod(method = "addGolems()V")
    private static void bons$goetycataclysmGolemsOnce(final Operation<Void> original) {
        // The original is passed uncalled; GcGolems alone decides whether it runs.
        GcGolems.addGolems(original);
    }
}
