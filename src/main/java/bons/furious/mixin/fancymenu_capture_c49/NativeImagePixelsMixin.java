/*
 * Lets other code read NativeImage's private long field f_84964_ by casting the image to
 * SeamlessCapture.NativeImagePixels and calling the added accessor.
 */
package bons.furious.mixin.fancymenu_capture_c49;

import bons.furious.patch.fancymenu_capture_c49.SeamlessCapture;

import com.mojang.blaze3d.platform.NativeImage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Exposes the native pixel buffer pointer of a NativeImage.
 */
@Mixin(value = NativeImage.class, remap = false)
public abstract class NativeImagePixelsMixin implements SeamlessCapture.NativeImagePixels {

    @Shadow private long f_84964_;

    @Override
    public long bons$fancymenuCaptureC49Pixels() {
        // Returns the shadowed field unchanged, with no check or copy.
        return this.f_84964_;
    }
}
