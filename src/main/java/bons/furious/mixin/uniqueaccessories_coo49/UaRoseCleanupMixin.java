/*
 * Hooks two static methods of RoseOfTemptationEvents. Each time a mob receives the uniform speed
 * boost, UaRoseCandidates.boosted records that mob. Before each cleanup around a player,
 * UaRoseCandidates.skipCleanup decides whether the whole cleanup is cancelled.
 */
package bons.furious.mixin.uniqueaccessories_coo49;

import bons.furious.patch.uniqueaccessories_coo49.UaRoseCandidates;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.genzyuro.uniqueaccessories.system.RoseOfTemptationEvents", remap = false)
public abstract class UaRoseCleanupMixin {

    /**
     * Runs after the boost has been applied. The endTick argument is required by the injector
     * signature but is not passed on.
     */
    @Inject(
            method = "applyUniformSpeedWithTTL(Lnet/minecraft/world/entity/Mob;J)V",
            at = @At("RETURN"),
            require = 1,
            remap = false
    )
    private static void bons$uniqueaccessoriesCoo49RoseBoosted(final Mob mob, final long endTick, final CallbackInfo ci) {
        UaRoseCandidates.boosted(mob);
    }

    /**
     * Placed at HEAD and cancellable, so a cancel skips the entire original body. The radius plays
     * no part in the decision. allow = 1 makes loading fail if the target matches more than once.
     */
    @Inject(
            method = "cleanupAroundPlayer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/player/Player;D)V",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1,
            remap = false
    )
    private static void bons$uniqueaccessoriesCoo49RoseCleanup(final ServerLevel level, final Player player, final double radius, final CallbackInfo ci) {
        if (UaRoseCandidates.skipCleanup(level, player)) {
            ci.cancel();
        }
    }

}
