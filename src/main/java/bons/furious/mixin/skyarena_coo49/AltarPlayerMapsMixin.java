/*
 * Hands the altar block entity's two static per-player maps, one for active altar positions and
 * one for message timestamps (both keyed by Player), to SkyarenaAltarMaps.track. This happens
 * once, after the class's static initializer returns.
 */
package bons.furious.mixin.skyarena_coo49;

import bons.furious.patch.skyarena_coo49.SkyarenaAltarMaps;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.jrdemiurge.skyarena.block.entity.AltarBlockEntity", remap = false)
public abstract class AltarPlayerMapsMixin {

    @Shadow @Final
    private static Map<Player, BlockPos> activeAltarBlocks;

    @Shadow @Final
    private static Map<Player, Long> playerMessageTimestamps;

    /**
     * At the return of <clinit> both final maps are already assigned. require = 1 stops startup if
     * the initializer cannot be targeted.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"), require = 1)
    private static void bons$skyarenaCoo49TrackMaps(CallbackInfo ci) {
        // The map objects themselves are passed, so SkyarenaAltarMaps sees the same instances the
        // altar code reads and writes.
        SkyarenaAltarMaps.track(activeAltarBlocks, playerMessageTimestamps);
    }
}
