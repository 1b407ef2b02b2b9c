/*
 * Hands the Excavator enchantment's static player-to-boolean map to ToeMaps.track once the
 * enchantment class has finished static initialization.
 */
package bons.furious.mixin.stale_player_maps_toe;

import bons.furious.patch.stale_player_maps_toe.ToeMaps;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The target is named by string with remap off, so the class name must match exactly at runtime.
 */
@Mixin(
        targets = "com.deltajay.tonsofenchants.enchantments.Enchantments.Excavator",
        remap = false
)
public abstract class ToeExcavatorMapMixin {

    @Shadow
    @Final
    private static Map<Player, Boolean> map;

    /**
     * Running at the return of the static initializer ensures the map field has been assigned
     * before it is passed on; at the head it would still be null.
     */
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$toeTrack(CallbackInfo ci) {
        ToeMaps.track(map);
    }
}
