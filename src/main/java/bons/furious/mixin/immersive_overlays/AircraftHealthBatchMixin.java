/*
 * Wraps the aircraft-health rendering method so that its blits can be gathered by HudQuadBatch
 * between a begin and an end call. The whole-method wrapper opens and closes the batch. The
 * per-call wrapper offers each blit to the batch and issues it directly only when the batch does
 * not take it.
 */
package bons.furious.mixin.immersive_overlays;

import bons.furious.patch.immersive_overlays.HudQuadBatch;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import immersive_aircraft.client.OverlayRenderer;
import immersive_aircraft.entity.VehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the blits of {@code OverlayRenderer.renderAircraftHealth} through {@link HudQuadBatch}, falling back to
 * the plain calls when batching is not available.
 */
@Mixin(value = OverlayRenderer.class, remap = false)
public abstract class AircraftHealthBatchMixin {

    @WrapMethod(method = "renderAircraftHealth")
    private void bons$healthBatch(Minecraft minecraft, GuiGraphics graphics, VehicleEntity entity, Operation<Void> original) {
        // When begin returns false, the original runs without a batch and end is skipped, so end
        // is only ever paired with a successful begin.
        if (!HudQuadBatch.begin(graphics)) {
            original.call(minecraft, graphics, entity);
            return;
        }
        try {
            original.call(minecraft, graphics, entity);
        } finally {
            HudQuadBatch.end(graphics);
        }
    }

    @WrapOperation(method = "renderAircraftHealth", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;m_280163_(Lnet/minecraft/resources/ResourceLocation;IIFFIIII)V"))
    private void bons$healthBlit(GuiGraphics graphics, ResourceLocation atlas, int x1, int y1, float u, float v, int width, int height, int textureWidth, int textureHeight, Operation<Void> original) {
        // The original blit runs only when the batch returns false, so a quad the batch accepted
        // is not also issued here.
        if (!HudQuadBatch.blit(graphics, atlas, x1, y1, u, v, width, height, textureWidth, textureHeight)) {
            original.call(graphics, atlas, x1, y1, u, v, width, height, textureWidth, textureHeight);
        }
    }
}
