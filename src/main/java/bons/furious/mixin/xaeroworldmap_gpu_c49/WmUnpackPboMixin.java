/*
 * Hooks two points of the same RegionTexture upload method. At its start, the pool buffer passed
 * in is given to UnpackPbo. Later, the glMapBuffer call in that method goes to UnpackPbo.map along
 * with its target, access and the original operation. The HEAD hook runs first, so UnpackPbo has
 * been handed this call's buffer before map is reached.
 */
package bons.furious.mixin.xaeroworldmap_gpu_c49;

import bons.furious.patch.xaeroworldmap_gpu_c49.UnpackPbo;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.nio.ByteBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.map.pool.buffer.PoolTextureDirectBufferUnit;
import xaero.map.region.texture.RegionTexture;

/**
 * Hands the source buffer of {@link RegionTexture#writeToUnpackPBO} to {@link UnpackPbo} and routes
 * the unpack buffer mapping in that method through it.
 */
@Mixin(value = RegionTexture.class, remap = false)
public abstract class WmUnpackPboMixin {

    /**
     * Runs at the start of every writeToUnpackPBO call, before any mapping happens; size and
     * canSkip are taken only to match the target signature and are not used.
     */
    @Inject(
            method = "writeToUnpackPBO(ILxaero/map/pool/buffer/PoolTextureDirectBufferUnit;Z)V",
            at = @At("HEAD")
    )
    private void bons$xaeroworldmapGpuC49UnpackSource(int size, PoolTextureDirectBufferUnit buffer, boolean canSkip, CallbackInfo ci) {
        UnpackPbo.source(buffer);
    }

    @WrapOperation(
            method = "writeToUnpackPBO(ILxaero/map/pool/buffer/PoolTextureDirectBufferUnit;Z)V",
            at = @At(value = "INVOKE", target = "Lxaero/map/graphics/PixelBuffers;glMapBuffer(II)Ljava/nio/ByteBuffer;")
    )
    private ByteBuffer bons$xaeroworldmapGpuC49MapUnpack(int target, int access, Operation<ByteBuffer> original) {
        // Whatever UnpackPbo.map returns is what writeToUnpackPBO gets from its glMapBuffer call;
        // the original operation is passed on so it can still be invoked.
        return UnpackPbo.map(target, access, original);
    }

}
