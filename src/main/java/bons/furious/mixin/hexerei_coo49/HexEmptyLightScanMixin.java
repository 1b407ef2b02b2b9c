/*
 * Short-circuits both LightManager dynamic light level lookups, the entity one and the world one,
 * to 0 whenever HexLights.noSources() reports no sources, skipping the original scan; otherwise
 * both run as before.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexEmptyLightScanMixin {

	@Inject(method = "getDynamicLightLevel(Lnet/minecraft/core/BlockPos;)D", at = @At("HEAD"), cancellable = true)
	private static void bons$hexereiEmptyEntityScan(final BlockPos pos, final CallbackInfoReturnable<Double> info) {
		// Checked at HEAD, so when it is true the original lookup never executes and pos is
		// ignored.
		if (HexLights.noSources()) {
			info.setReturnValue(0D);
		}
	}

	@Inject(method = "getDynamicLightLevelWorld(Lnet/minecraft/core/BlockPos;)D", at = @At("HEAD"), cancellable = true)
	private static void bons$hexereiEmptyWorldScan(final BlockPos pos, final CallbackInfoReturnable<Double> info) {
		if (HexLights.noSources()) {
			info.setReturnValue(0D);
		}
	}
}
