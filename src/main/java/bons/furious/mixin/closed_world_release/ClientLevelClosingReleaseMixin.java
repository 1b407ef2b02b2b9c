/*
 * Runs the closed-world release step for a client level as Forge begins closing it, ahead of the
 * rest of Forge's own closing handler.
 */
package bons.furious.mixin.closed_world_release;

import bons.furious.patch.closed_world_release.ClosedWorldRelease;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.ForgeHooksClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Patch closed_world_release. Hooks the head of Forge's
 * {@link ForgeHooksClient#handleClientLevelClosing} and hands the closing client level to
 * {@link ClosedWorldRelease#clientLevelClosing}.
 */
@Mixin(value = ForgeHooksClient.class, remap = false)
public abstract class ClientLevelClosingReleaseMixin {

    /**
     * require = 1 and allow = 1 make loading fail unless exactly one HEAD point matches, so a
     * changed target shows up at startup instead of the release quietly never running.
     */
    @Inject(method = "handleClientLevelClosing", at = @At("HEAD"), require = 1, allow = 1, remap = false)
    private static void bons$releaseOnLevelClosing(final ClientLevel level, final CallbackInfo ci) {
        ClosedWorldRelease.clientLevelClosing(level);
    }
}
