package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UploadTimer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.graphics.TextureUploader;

/**
 * While the upload timer is active, {@link TextureUploader#uploadTextures} first polls it, and
 * each {@code glFinish} in that method is skipped and counted instead of run.
 */
@Mixin(value = TextureUploader.class, remap = false)
public abstract class WmUploadFinishMixin {

    /**
     * Polls once at the start of every uploadTextures call, and only while the timer is active.
     */
    @Inject(method = "uploadTextures", at = @At("HEAD"))
    private void bons$xaeroworldmapGpuC49Poll(CallbackInfo ci) {
        if (UploadTimer.active()) {
            UploadTimer.poll();
        }
    }

    /**
     * While the timer is active, each glFinish here is counted in UploadTimer.finishes instead of
     * run. When it is inactive, the original call runs unchanged.
     */
    @WrapOperation(method = "uploadTextures", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL11;glFinish()V"))
    private void bons$xaeroworldmapGpuC49Drain(Operation<Void> original) {
        if (UploadTimer.active()) {
            UploadTimer.finishes++;
            return;
        }
        original.call();
    }

}
