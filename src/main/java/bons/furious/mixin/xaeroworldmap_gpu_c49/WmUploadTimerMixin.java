package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UploadTimer;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.graphics.TextureUploadBenchmark;

/**
 * Hands the upload benchmark's timing to {@link UploadTimer} while it is active. When the timer
 * replays {@code post}, the {@code glFinish} there is skipped and counted, and the measured time
 * comes from the timer.
 */
@Mixin(value = TextureUploadBenchmark.class, remap = false)
public abstract class WmUploadTimerMixin {

    /**
     * When active, the benchmark's own start is cancelled and UploadTimer.start takes its place.
     */
    @Inject(method = "pre", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49Pre(CallbackInfo ci) {
        if (UploadTimer.active()) {
            UploadTimer.start();
            ci.cancel();
        }
    }

    @Inject(method = "post", at = @At("HEAD"), cancellable = true)
    private void bons$xaeroworldmapGpuC49Post(int type, CallbackInfo ci) {
        // A replayed call runs the original body; only a fresh call is taken over.
        if (!UploadTimer.replaying() && UploadTimer.active()) {
            // The benchmark instance and type go to the timer so that it can replay post
            // later.
            UploadTimer.end((TextureUploadBenchmark) (Object) this, type);
            ci.cancel();
        }
    }

    /**
     * This keys on replaying rather than active. During a replay the finish is always counted and
     * never run. On a fresh call with the timer inactive, it runs as usual.
     */
    @WrapOperation(method = "post", at = @At(value = "INVOKE", target = "Lorg/lwjgl/opengl/GL11;glFinish()V"))
    private void bons$xaeroworldmapGpuC49PostFinish(Operation<Void> original) {
        if (UploadTimer.replaying()) {
            UploadTimer.finishes++;
            return;
        }
        original.call();
    }

    /**
     * During a replay the measured time is the timer's replayNanos instead of timerResult, so post
     * records the timer's value.
     */
    @WrapOperation(method = "post", at = @At(value = "INVOKE", target = "Lxaero/map/misc/Misc;timerResult()I"))
    private int bons$xaeroworldmapGpuC49PostTime(Operation<Integer> original) {
        return UploadTimer.replaying() ? UploadTimer.replayNanos() : original.call();
    }

}
