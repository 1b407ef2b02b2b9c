package bons.furious.mixin.arsnspells_coo49;

import bons.furious.patch.arsnspells_coo49.AnsCooldowns;

import net.minecraftforge.event.entity.player.PlayerEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the player's Ars n' Spells cooldown state across a player clone.
 *
 * <p>Hooks {@code onPlayerClone} right before its {@code Player.invalidateCaps()} call
 * and copies the cooldowns there via {@link AnsCooldowns#copy}.
 */
@Mixin(targets = "com.otectus.arsnspells.data.ModCapabilityProvider", remap = false)
public abstract class AnsCloneCooldownsMixin {

    /**
     * Runs before invalidateCaps, while the old player's capabilities can still be looked up. No
     * require is set, so a missing target is not reported.
     */
    @Inject(
            method = "onPlayerClone(Lnet/minecraftforge/event/entity/player/PlayerEvent$Clone;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;invalidateCaps()V")
    )
    private static void bons$arsnspellsKeepCooldowns(PlayerEvent.Clone event, CallbackInfo ci) {
        AnsCooldowns.copy(event);
    }
}
