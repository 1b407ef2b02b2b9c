/*
 * Wraps the same RadarSession.update call in MinimapProcessor.onClientTick as
 * MmHiddenRadarTickMixin, but passes mode 1 to RadarPacing.tick. The session, level, camera,
 * player and original operation are passed through, so RadarPacing, not onClientTick, decides
 * whether and when the update runs.
 */
package bons.furious.mixin.xaerominimap_c49;

import bons.furious.patch.xaerominimap_c49.RadarPacing;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xaero.common.minimap.MinimapProcessor;
import xaero.hud.minimap.radar.RadarSession;

/**
 * Route the radar session update through {@link RadarPacing} as pacing mode 1.
 */
@Mixin(value = MinimapProcessor.class, remap = false)
public abstract class MmRadarDeferTickMixin {

    @WrapOperation(
            method = "onClientTick",
            require = 1,
            allow = 1,
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/hud/minimap/radar/RadarSession;update(Lnet/minecraft/client/multiplayer/ClientLevel;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/player/Player;)V"
            )
    )
    private void bons$xaerominimapC49DeferTick(
            RadarSession instance,
            ClientLevel level,
            Entity camera,
            Player player,
            Operation<Void> original
    ) {
        // The mode number is the only difference from MmHiddenRadarTickMixin. require and allow
        // make the mixin fail unless onClientTick contains exactly one such update call.
        RadarPacing.tick(1, instance, level, camera, player, original);
    }
}
