/*
 * Stops entity name tags from being drawn while the NAME_TAGS skip is active. It does this by
 * cancelling the renderer's name-tag method at its head, so none of that method's drawing work
 * runs.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.ShadowSkips;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the entity name-tag draw while {@link ShadowSkips#NAME_TAGS} skips.
 */
@Mixin(value = EntityRenderer.class, priority = 1500, remap = false)
public abstract class NameTagShadowMixin {
    /**
     * The cancellable HEAD injection lets a cancel return from the void method before its body
     * runs; with require = 0, a missing target means name tags always draw.
     */
    @Inject(
            method = "m_7649_", // renderNameTag
            at = @At("HEAD"), cancellable = true, require = 0
    )
    private void bons$shadowNameTag(
            Entity entity,
            Component displayName,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            CallbackInfo ci
    ) {
        // The parameters only mirror the target's signature so the injector matches, and the
        // decision rests solely on NAME_TAGS.skip().
        if (ShadowSkips.NAME_TAGS.skip()) ci.cancel();
    }
}
