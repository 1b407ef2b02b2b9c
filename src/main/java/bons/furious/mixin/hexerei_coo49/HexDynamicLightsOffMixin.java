/*
 * Routes the result of LightManager.shouldUpdateDynamicLight through HexLights.shouldUpdate, so
 * the original method still runs first and its answer becomes the input to the final one.
 */
package bons.furious.mixin.hexerei_coo49;

import bons.furious.patch.hexerei_coo49.HexLights;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net.joefoxe.hexerei.light.LightManager", remap = false)
public abstract class HexDynamicLightsOffMixin {

	@ModifyReturnValue(method = "shouldUpdateDynamicLight()Z", at = @At("RETURN"))
	private static boolean bons$hexereiLightsOff(boolean original) {
		return HexLights.shouldUpdate(original);
	}
}
