/*
 * Uses MixinSquared to inject into the checkCustomDeco handler that Moonlight's MapDataMixin adds
 * to MapItemSavedData. The injection cancels that handler at its head when
 * EmptyMarkers.nothingToRefresh reports true for this map data.
 */
package bons.furious.mixin.moonlight_c49;

import bons.furious.patch.moonlight_c49.EmptyMarkers;

import com.bawnorton.mixinsquared.TargetHandler;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Moonlight's checkCustomDeco handler when there is nothing to refresh.
 */
@Mixin(value = MapItemSavedData.class, priority = 1500, remap = false)
public abstract class MoonlightEmptyMarkerMixin {

	/**
	 * require and expect of 0 let loading continue if the handler is not found. Priority 1500 is
	 * above the default of 1000, so this mixin is applied after default-priority mixins.
	 */
	@TargetHandler(
		mixin = "net.mehvahdjukaar.moonlight.core.mixins.MapDataMixin",
		name = "checkCustomDeco"
	)
	@Inject(method = {"@MixinSquared:Handler"}, at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
	private void bons$skipEmptyMarkerRefresh(BlockGetter level, int x, int z, CallbackInfo ci, CallbackInfo target) {
		// The last parameter is the handler's own callback, so cancelling it stops Moonlight's
		// handler. The first callback belongs to this injection and is left alone.
		if (EmptyMarkers.nothingToRefresh(this)) target.cancel();
	}

}
