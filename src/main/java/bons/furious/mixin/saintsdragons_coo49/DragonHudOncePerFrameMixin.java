/*
 * Injects into DragonUIEventHandler's post overlay render handler just before its second call to
 * the local player's m_20202_. When SaintsHud.skipTail() is true, it returns from the handler
 * there. Code before that call always runs; only the rest of the handler can be skipped.
 */
package bons.furious.mixin.saintsdragons_coo49;

import bons.furious.patch.saintsdragons_coo49.SaintsHud;

import net.minecraftforge.client.event.RenderGuiOverlayEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.leon.saintsdragons.forge.client.event.DragonUIEventHandler", remap = false)
public abstract class DragonHudOncePerFrameMixin {
    @Inject(
        method = "onRenderGuiOverlay(Lnet/minecraftforge/client/event/RenderGuiOverlayEvent$Post;)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;m_20202_()Lnet/minecraft/world/entity/Entity;", ordinal = 1),
        cancellable = true,
        require = 1,
        allow = 1
    )
    private static void bons$saintsdragonsCoo49HudTail(
        final RenderGuiOverlayEvent.Post event,
        final CallbackInfo info
    ) {
        // require and allow of 1 make the mixin fail to load unless exactly one such call site
        // exists, so the cut point cannot drift to another call.
        if (SaintsHud.skipTail()) info.cancel();
    }
}
