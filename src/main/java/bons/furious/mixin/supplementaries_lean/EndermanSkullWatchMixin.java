/*
 * Wraps the player ray pick (Player.m_19907_ with range, partial tick and fluid flag) inside
 * EndermanSkullBlockTile.isBeingWatched and forwards it to SkullWatch.pick together with the
 * original operation and the skull's level and position.
 */
package bons.furious.mixin.supplementaries_lean;

import bons.furious.patch.supplementaries_lean.SkullWatch;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.mehvahdjukaar.supplementaries.common.block.tiles.EndermanSkullBlockTile;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the enderman skull's watch ray through {@link SkullWatch}, passing the
 * skull's level and position along.
 */
@Mixin(value = EndermanSkullBlockTile.class, remap = false)
public abstract class EndermanSkullWatchMixin {

	@WrapOperation(
			method = "isBeingWatched",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;m_19907_(DFZ)Lnet/minecraft/world/phys/HitResult;")
	)
	private static HitResult bons$watchRay(final Player player, final double range, final float partialTick, final boolean stopOnFluid, final Operation<HitResult> original, @Local(argsOnly = true) Level level, @Local(argsOnly = true) BlockPos blockPos) {
		return SkullWatch.pick(player, range, partialTick, stopOnFluid, original, level, blockPos);
	}
}
