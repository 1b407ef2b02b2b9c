package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsDriftClient;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Replaces the first read of the event's player in
// `FlamebornDriftSpellHandler.onPlayerTick` with the player LsDriftClient
// allows, limiting the handler to client-local players.
@Mixin(targets = "dev.higurashi.legendary_spellbooks.common.effects.handler.FlamebornDriftSpellHandler", remap = false)
public abstract class LsDriftLocalOnlyMixin {

    /**
     * `ordinal = 0`: only the first read of `event.player` is replaced. Later reads in the same
     * method still see the event's own player.
     */
    @ModifyExpressionValue(method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At(value = "FIELD", target = "Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;player:Lnet/minecraft/world/entity/player/Player;", ordinal = 0), require = 1, allow = 1)
    private static Player bons$legendaryspellbooksCoo49DriftLocalOnly(Player original) {
        // Whatever LsDriftClient returns becomes the handler's player from this point on.
        return LsDriftClient.localOnly(original);
    }
}
