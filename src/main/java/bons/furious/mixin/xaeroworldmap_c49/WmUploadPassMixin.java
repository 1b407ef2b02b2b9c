/*
 * Passes the first read of pauseUploading in MapProcessor.onRenderProcess through
 * MapFramePacing.passGate, and onRenderProcess uses the returned int in its place. The field
 * itself is not written, and later reads of it in the method still see the stored value.
 */
package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.MapFramePacing;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.map.MapProcessor;

/**
 * Let {@link MapFramePacing} adjust the first pauseUploading read in onRenderProcess.
 */
@Mixin(value = MapProcessor.class, remap = false)
public abstract class WmUploadPassMixin {

    @ModifyExpressionValue(
            method = "onRenderProcess",
            at = @At(
                    value = "FIELD",
                    target = "Lxaero/map/MapProcessor;pauseUploading:I",
                    ordinal = 0
            )
    )
    private int bons$xaeroworldmapC49PassGate(int pauseUploading) {
        return MapFramePacing.passGate(pauseUploading);
    }
}
