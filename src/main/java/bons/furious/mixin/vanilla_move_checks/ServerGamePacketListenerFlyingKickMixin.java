/*
 * Replaces one field read in the move-packet handler: the player's flight-permission flag passes
 * through MoveChecks.flightAllowed, and the boolean it returns is what the handler tests.
 */
package bons.furious.mixin.vanilla_move_checks;

import bons.furious.patch.vanilla_move_checks.MoveChecks;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the player's "may fly" read in {@code m_7185_}, which decides whether a hovering player counts as floating
 * (and is kicked with "Flying is not enabled"), through {@link MoveChecks#flightAllowed(boolean)}.
 */
@Mixin(value = ServerGamePacketListenerImpl.class, remap = false)
public abstract class ServerGamePacketListenerFlyingKickMixin
{
    /**
     * No ordinal is given, so every read of the flag in that method is matched. With require = 0
     * the mixin still applies if there is none, and the vanilla value stands.
     */
    @ModifyExpressionValue(
            method = "m_7185_",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/entity/player/Abilities;f_35936_:Z"),
            require = 0
    )
    private boolean bons$flightAllowed(boolean mayFly)
    {
        return MoveChecks.flightAllowed(mayFly);
    }
}
