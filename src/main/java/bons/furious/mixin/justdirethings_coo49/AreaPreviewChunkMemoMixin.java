/*
 * Replaces the one call to LevelChunk.m_62954_ in JustDireThings' renderAreaPreviews with
 * AreaPreviews.blockEntities, which is given the chunk and the original operation and returns the
 * map the preview renderer then uses.
 */
package bons.furious.mixin.justdirethings_coo49;

import bons.furious.patch.justdirethings_coo49.AreaPreviews;

import com.direwolf20.justdirethings.client.events.RenderLevelLast;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// routes the area preview's per-chunk block entity lookup through AreaPreviews.
@Mixin(value = RenderLevelLast.class, remap = false)
public abstract class AreaPreviewChunkMemoMixin {

    /**
     * require 1 and allow 1 make loading fail unless exactly one matching call site exists in
     * renderAreaPreviews.
     */
    @WrapOperation(method = "renderAreaPreviews",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/chunk/LevelChunk;m_62954_()Ljava/util/Map;"),
            require = 1, allow = 1)
    private static Map bons$justdirethingsAreaPreviewChunkMemo(final LevelChunk chunk, final Operation<Map> op) {
        return AreaPreviews.blockEntities(chunk, op);
    }
}
