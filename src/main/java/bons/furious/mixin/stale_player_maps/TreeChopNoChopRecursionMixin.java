/*
 * Registers the tree-chop compat class's static per-player last-chop-tick map with TreeChopMaps as
 * soon as the class finishes static initialisation.
 */
package bons.furious.mixin.stale_player_maps;

import bons.furious.patch.stale_player_maps.TreeChopMaps;

import ht.treechop.compat.NoChopRecursion;

import java.util.Map;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NoChopRecursion.class, remap = false)
public abstract class TreeChopNoChopRecursionMixin {
    /**
     * The class's own static final map, keyed by Player with the last chop tick as a Long. Because
     * it is static, it can be read without an instance.
     */
    @Shadow
    @Final
    private static Map<Player, Long> lastChopTickByPlayers;

    // Register the per-player map once the class has initialised it.
    @Inject(method = "<clinit>", at = @At("RETURN"))
    private static void bons$trackPlayerMap(final CallbackInfo ci) {
        // A static initializer runs once per class load, so this map is tracked once.
        TreeChopMaps.track(lastChopTickByPlayers);
    }
}
