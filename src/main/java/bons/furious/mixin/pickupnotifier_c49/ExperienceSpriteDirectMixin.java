/*
 * Takes over the transparency step of ExperienceDisplayEntry.renderSprite. At the start of the
 * method, the orb opacity is passed to SpriteDirect.begin. The later
 * TransparencyBuffer.prepareExtraFramebuffer and drawExtraFramebuffer calls are replaced by
 * SpriteDirect.prepare and SpriteDirect.draw, so the TransparencyBuffer versions never run here.
 * Because the injection sits at HEAD, begin is reached before prepare and draw within each render
 * call.
 */
package bons.furious.mixin.pickupnotifier_c49;

import bons.furious.patch.pickupnotifier_c49.SpriteDirect;

import fuzs.pickupnotifier.client.gui.entry.ExperienceDisplayEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ExperienceDisplayEntry.class, remap = false)
public abstract class ExperienceSpriteDirectMixin {

    @Inject(
            method = "renderSprite(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
            at = @At("HEAD"),
            require = 1,
            allow = 1
    )
    private void bons$pickupnotifierC49OrbBegin(Minecraft minecraft, GuiGraphics guiGraphics, int positionX, int positionY,
            float partialTick, float orbOpacity, CallbackInfo ci) {
        SpriteDirect.begin(orbOpacity);
    }

    /**
     * The target is a static call with no arguments, so the handler takes none and does not
     * forward to TransparencyBuffer.
     */
    @Redirect(
            method = "renderSprite(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
            at = @At(value = "INVOKE", target = "Lfuzs/pickupnotifier/client/util/TransparencyBuffer;prepareExtraFramebuffer()V"),
            require = 1,
            allow = 1
    )
    private void bons$pickupnotifierC49OrbPrepare() {
        SpriteDirect.prepare();
    }

    /**
     * The GuiGraphics that renderSprite would have passed to drawExtraFramebuffer goes to
     * SpriteDirect.draw instead.
     */
    @Redirect(
            method = "renderSprite(Lnet/minecraft/client/Minecraft;Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
            at = @At(value = "INVOKE", target = "Lfuzs/pickupnotifier/client/util/TransparencyBuffer;drawExtraFramebuffer(Lnet/minecraft/client/gui/GuiGraphics;)V"),
            require = 1,
            allow = 1
    )
    private void bons$pickupnotifierC49OrbDraw(GuiGraphics guiGraphics) {
        SpriteDirect.draw(guiGraphics);
    }
}
