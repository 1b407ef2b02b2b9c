/*
 * Stops sign text from being drawn while the SIGN_TEXT skip is active by cancelling the sign
 * renderer's text method at its head. Only that method is affected.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.ShadowSkips;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.SignRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.SignText;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels the sign text draw while {@link ShadowSkips#SIGN_TEXT} skips.
 */
@Mixin(value = SignRenderer.class, priority = 1500, remap = false)
public abstract class SignTextShadowMixin {
    /**
     * The check ignores the front flag, so calls for either face are cancelled alike, and with
     * require = 0 a missing target leaves sign text always drawn.
     */
    @Inject(
            method = "m_278841_", // renderSignText
            at = @At("HEAD"), cancellable = true, require = 0
    )
    private void bons$shadowSignText(
            BlockPos pos,
            SignText signText,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int lineHeight,
            int lineWidth,
            boolean front,
            CallbackInfo ci
    ) {
        // Cancelling at HEAD returns before any text is drawn; the position, text and buffer
        // arguments play no part in the decision.
        if (ShadowSkips.SIGN_TEXT.skip()) ci.cancel();
    }
}
