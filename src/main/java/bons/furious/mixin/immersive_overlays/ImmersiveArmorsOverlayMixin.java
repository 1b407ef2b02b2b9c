/*
 * Takes over Immersive Armors' overlay pass. It finds the steampunk chestplate item through
 * SteampunkOverlay, or through a lookup of Main.locate when none is cached yet, and draws the
 * stock steampunk HUD for each worn stack that matches. Once an item is obtained, the original
 * overlay is cancelled. In every other case the original method runs unchanged: when the feature
 * is disabled, when the lookup has given up, or when the lookup yields null.
 */
package bons.furious.mixin.immersive_overlays;

import bons.furious.patch.immersive_overlays.SteampunkOverlay;

import immersive_armors.Main;
import immersive_armors.client.OverlayRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Immersive Armors' armour-HUD overlay: the Steampunk heat monitor is drawn for worn stacks matched against the
 * resolved steampunk chestplate item, and the stock overlay is cancelled.
 */
@Mixin(value = OverlayRenderer.class, remap = false)
public abstract class ImmersiveArmorsOverlayMixin {

    /**
     * Mixin binds this to the target's own private method, so the body here is never reached.
     */
    @Shadow
    private static void renderSteampunkHud(GuiGraphics graphics) {
        throw new AssertionError();
    }

    @Inject(method = "renderOverlay", at = @At("HEAD"), cancellable = true)
    private static void bons$steampunkByIdentity(GuiGraphics graphics, CallbackInfo ci) {
        if (!SteampunkOverlay.enabled) {
            return;
        }
        Item steampunk = SteampunkOverlay.resolved();
        if (steampunk == null) {
            // Once gaveUp reports true, no further lookup is attempted, and returning without
            // cancelling lets the stock overlay draw.
            if (SteampunkOverlay.gaveUp()) {
                return;
            }
            // A null chestplate also returns before cancelling, so the stock overlay still runs
            // for this frame.
            steampunk = SteampunkOverlay.chestplate(Main.locate("steampunk_chestplate"));
            if (steampunk == null) {
                return;
            }
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Drawing needs f_92062_ on f_91066_ to be false and both f_91072_ and f_91074_ to be
        // present; when that fails, nothing is drawn but the stock overlay is still cancelled
        // below.
        if (!minecraft.f_91066_.f_92062_
                && minecraft.f_91072_ != null && minecraft.f_91074_ != null) {
            for (ItemStack worn : minecraft.f_91074_.m_6168_()) {
                // The HUD is drawn once per matching stack, so two matching worn stacks draw it
                // twice.
                if (SteampunkOverlay.matches(worn, steampunk)) {
                    renderSteampunkHud(graphics);
                }
            }
        }
        // Reached whenever a steampunk item was obtained, whether or not anything was drawn.
        ci.cancel();
    }
}
