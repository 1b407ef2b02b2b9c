/*
 * Replaces the whole static getOwnedMinions of MinionHelper with a call to OwnedMinions.get, which
 * receives the level, the player and the original method as an operation.
 */
package bons.furious.mixin.summonity_coo49;

import bons.furious.patch.summonity_coo49.OwnedMinions;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;

/*
 * OwnedMinions - getOwnedMinions is served through OwnedMinions, which receives
 * the original lookup to fall back on.
 */
@Mixin(targets = "com.fevzi.summonity.entity.MinionHelper", remap = false)
public abstract class SummonityOwnedMinionsMixin {

	/**
	 * WrapMethod wraps the entire method rather than a call inside it, so every caller of
	 * getOwnedMinions goes through OwnedMinions.
	 */
	@WrapMethod(method = "getOwnedMinions(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/player/Player;)Ljava/util/List;")
	private static List<?> bons$summonityCoo49OwnedMinions(final ServerLevel level, final Player player, final Operation<List<?>> original) {
		return OwnedMinions.get(level, player, original);
	}
}
