/*
 * Hooks the head of Minecraft's m_91398_ so FtScale.clientTickStart runs before any of that
 * method's own work on each call. Remap is off, so m_91398_ must match the runtime method name
 * exactly.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtScale;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Minecraft.class, remap = false)
public abstract class FtClientTickMixin {
    // Ends any pending world-render scaling state at the start of the tick.
    @Inject(method = "m_91398_()V", at = @At("HEAD"), require = 1, allow = 1)
    private void bons$fallentraitsCoo49ClientTickStart(CallbackInfo info) {
        FtScale.clientTickStart();
    }
}
