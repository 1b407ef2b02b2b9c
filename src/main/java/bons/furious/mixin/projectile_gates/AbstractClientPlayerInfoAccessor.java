/*
 * Exposes AbstractClientPlayer's PlayerInfo field f_108546_ through bons$playerInfo(), which can
 * be called after casting a player to this interface.
 */
package bons.furious.mixin.projectile_gates;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AbstractClientPlayer.class, remap = false)
public interface AbstractClientPlayerInfoAccessor {
    @Accessor(value = "f_108546_", remap = false)
    PlayerInfo bons$playerInfo();
}
