package bons.furious.mixin.geckolib_lean;

import bons.furious.patch.geckolib_lean.GeckoBoneMemo;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Memoizes {@link BakedGeoModel#getBone(String)} per baked model.
 *
 * <p>The memo is stamped with {@link GeckoBoneMemo#version()} and rebuilt whenever that version changes.
 */
@Mixin(value = BakedGeoModel.class, remap = false)
public abstract class BakedGeoModelBoneMemoMixin {

	/**
	 * Null until the first lookup made while memoizing is enabled. It is volatile so that a memo
	 * built on one thread is seen whole by other threads.
	 */
	@Unique
	private volatile GeckoBoneMemo.Memo bons$boneMemo;

	@WrapMethod(method = "getBone")
	private Optional<GeoBone> bons$memoBone(final String boneName, final Operation<Optional<GeoBone>> operation) {
		// With memoizing off, any existing memo is left as it is. It is rebuilt on the next
		// enabled lookup if the version has moved.
		if (!GeckoBoneMemo.enabled) {
			return operation.call(boneName);
		}

		final long version = GeckoBoneMemo.version();
		GeckoBoneMemo.Memo memo = this.bons$boneMemo;

		if (memo == null || memo.version() != version) {
			// A lost race only rebuilds twice: the published reference is the one every reader uses.
			memo = GeckoBoneMemo.build((BakedGeoModel) (Object) this, version);
			this.bons$boneMemo = memo;
		}

		return GeckoBoneMemo.getBone((BakedGeoModel) (Object) this, memo, boneName, operation);
	}

}
