package bons.furious.mixin.fancymenu_capture_c49;

import bons.furious.patch.fancymenu_capture_c49.SeamlessCapture;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

import de.keksuccino.fancymenu.customization.global.SeamlessWorldLoadingHandler;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes the seamless world loading frame capture through
 * SeamlessCapture. While a capture is pending, lastCapturedImage holds
 * a marker image; it is finished, polled or dropped wherever the
 * handler uses the field.
 */
@Mixin(value = SeamlessWorldLoadingHandler.class, remap = false)
public abstract class SeamlessCaptureMixin {

    /**
     * Shadowed so each hook can read and replace the handler's field; a marker here means a
     * capture is still pending.
     */
    @Shadow private static NativeImage lastCapturedImage;

    /**
     * Wraps the one screenshot call; require and allow of 1 make the mixin fail if that call is
     * missing or repeated.
     */
    @WrapOperation(
            method = "captureFrameIfNeeded(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/Screenshot;m_92279_(Lcom/mojang/blaze3d/pipeline/RenderTarget;)Lcom/mojang/blaze3d/platform/NativeImage;"),
            require = 1, allow = 1
    )
    private static NativeImage bons$fancymenuCaptureC49Take(RenderTarget target,
                                                         Operation<NativeImage> original) {
        // A pending capture is finished before a new one is taken
        if (SeamlessCapture.isMarker(lastCapturedImage)) {
            // The field holds a finished image, not the marker, before the new capture starts.
            lastCapturedImage = SeamlessCapture.finishNow();
        }
        return SeamlessCapture.capture(target, original);
    }

    /**
     * Wraps the read of lastCapturedImage in captureFrameIfNeeded to
     * poll a pending capture for completion.
     */
    @ModifyExpressionValue(
            method = "captureFrameIfNeeded(Lcom/mojang/blaze3d/pipeline/RenderTarget;)V",
            at = @At(value = "FIELD", opcode = Opcodes.GETSTATIC,
                    target = "Lde/keksuccino/fancymenu/customization/global/SeamlessWorldLoadingHandler;lastCapturedImage:Lcom/mojang/blaze3d/platform/NativeImage;"),
            require = 1, allow = 1
    )
    private static NativeImage bons$fancymenuCaptureC49Poll(NativeImage lastCaptured) {
        // Only a marker is polled; a real image or null passes through unchanged.
        if (SeamlessCapture.isMarker(lastCaptured)) {
            NativeImage img = SeamlessCapture.poll();
            // Null means the capture is still pending, so the marker is returned as is.
            if (img != null) {
                // Keep the field coherent for anything else that reads it
                lastCapturedImage = img;
                lastCaptured = img;
            }
        }
        return lastCaptured;
    }

    // A pending capture is finished before it is saved
    @Inject(method = "saveAndClearCapture",
            at = @At("HEAD"),
            require = 1, allow = 1)
    private static void bons$fancymenuCaptureC49Save(CallbackInfo ci) {
        // Runs before the save body, so saving does not act on the marker.
        if (SeamlessCapture.isMarker(lastCapturedImage)) {
            lastCapturedImage = SeamlessCapture.finishNow();
        }
    }

    @Inject(method = "clearLastCapturedImage()V",
            at = @At("HEAD"), cancellable = true,
            require = 1, allow = 1)
    private static void bons$fancymenuCaptureC49Clear(CallbackInfo ci) {
        // A pending capture is dropped and the field nulled, and the original clear is cancelled
        // so it never sees the marker. A real image still goes through the original clear.
        if (SeamlessCapture.isMarker(lastCapturedImage)) {
            SeamlessCapture.drop();
            lastCapturedImage = null;
            ci.cancel();
        }
    }
}
