/*
 * Wraps the whole of MinimapFBORenderer.renderChunksToFBO so that MapRedrawCap.redraw is consulted
 * first, and the original body runs only when it returns true. MapRedrawCap receives the
 * renderer's two framebuffers, its zoom, and the subset of arguments it needs. The session,
 * graphics, rotationPoint, partialY, cornerX, cornerZ and vertex consumers are not given to it,
 * but are forwarded unchanged to the original.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.MapRedrawCap;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import xaero.common.graphics.CustomVertexConsumers;
import xaero.common.graphics.ImprovedFramebuffer;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.render.MinimapFBORenderer;
import xaero.hud.minimap.module.MinimapSession;

/**
 * Let {@link MapRedrawCap} decide whether renderChunksToFBO runs.
 */
@Mixin(value = MinimapFBORenderer.class, remap = false)
public abstract class MmRedrawCapMixin {

    /**
     * Both framebuffers are shadowed so the wrapper can pass the renderer's own scaling and
     * rotation framebuffers to MapRedrawCap. This class only reads them.
     */
    @Shadow
    private ImprovedFramebuffer scalingFramebuffer;

    @Shadow
    private ImprovedFramebuffer rotationFramebuffer;

    /**
     * WrapMethod wraps the entire method body rather than a single call inside it, so an early
     * return skips all of renderChunksToFBO's work for that call.
     */
    @WrapMethod(method = "renderChunksToFBO")
    private void bons$xaerominimapC49RedrawCap(
            MinimapSession minimapSession,
            GuiGraphics guiGraphics,
            MinimapProcessor minimapProcessor,
            Vec3 rotationPoint,
            ResourceKey<Level> dimension,
            double scale,
            int partialX,
            float partialY,
            int partialZ,
            boolean flag,
            boolean viewDirection,
            int cameraY,
            double cornerX,
            double cornerZ,
            boolean autoRedraw,
            CustomVertexConsumers end,
            Operation<Void> original
    ) {
        // The cast goes through Object because the compiler sees this as the mixin class, which is
        // unrelated to MinimapFBORenderer. At runtime the mixin is merged into that class, so the
        // cast succeeds and getZoom reads the live renderer.
        if (!MapRedrawCap.redraw(
                scalingFramebuffer,
                rotationFramebuffer,
                ((MinimapFBORenderer) (Object) this).getZoom(),
                minimapProcessor,
                dimension,
                scale,
                partialX,
                partialZ,
                flag,
                viewDirection,
                cameraY,
                autoRedraw
        )) {
            return;
        }

        // Arguments are forwarded in the original's order, including the ones MapRedrawCap never
        // saw. When the cap allows the redraw, the method therefore behaves as if unwrapped.
        original.call(
                minimapSession,
                guiGraphics,
                minimapProcessor,
                rotationPoint,
                dimension,
                scale,
                partialX,
                partialY,
                partialZ,
                flag,
                viewDirection,
                cameraY,
                cornerX,
                cornerZ,
                autoRedraw,
                end
        );
    }
}
