/*
 * Replaces the 3,000,000-nanosecond (3 ms) constant in MapProcessor.onRenderProcess with whatever
 * MapFramePacing.uploadFloor returns when given that constant, so the floor can change on every
 * call. With no ordinal set, every occurrence of that long constant in the method is affected.
 */
package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.MapFramePacing;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

import xaero.map.MapProcessor;

/**
 * Let {@link MapFramePacing} adjust the upload time floor used by onRenderProcess.
 */
@Mixin(value = MapProcessor.class, remap = false)
public abstract class WmUploadHeadroomMixin {

    @ModifyConstant(
            method = "onRenderProcess",
            constant = @Constant(longValue = 3_000_000L)
    )
    private long bons$xaeroworldmapC49UploadFloor(long nanos) {
        return MapFramePacing.uploadFloor(nanos);
    }
}
