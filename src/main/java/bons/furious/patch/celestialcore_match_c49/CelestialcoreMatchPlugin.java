/*
 * Acts as the mixin config plugin for the Celestial Core recipe-match patch. Every hook is passed
 * to a PureMixinPlugin delegate, and shouldApplyMixin adds one more filter on top of it. Of the
 * two recipe-block mixins, FLUID and STAT, at most one is applied, picked by the build that Guards
 * recorded for KEY.
 */
package bons.furious.patch.celestialcore_match_c49;

import bons.furious.guard.Guards;
import bons.pure.config.PureMixinPlugin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public final class CelestialcoreMatchPlugin implements IMixinConfigPlugin {
	private static final String KEY = "celestialcore_transformation_recipe_match";
	private static final String PKG = "bons.furious.mixin.celestialcore_match_c49.";
	private static final String FLUID = PKG + "FluidRecipeBlockMixin";
	private static final String STAT = PKG + "StatRecipeBlockMixin";
	//the build the stat strategy is meant for
	private static final String OLD_BUILD = "celestial_core 1.5.8";

	/**
	 * The delegate owns all standard behaviour, and each override below forwards to it unchanged.
	 */
	private final PureMixinPlugin delegate = new PureMixinPlugin();

	@Override
	public void onLoad(String mixinPackage) {
		this.delegate.onLoad(mixinPackage);
	}

	@Override
	public String getRefMapperConfig() {
		return this.delegate.getRefMapperConfig();
	}

	@Override
	public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
		// The delegate's veto is checked first, so the build filter can only drop mixins, never
		// add one the delegate rejected.
		if (!this.delegate.shouldApplyMixin(targetClassName, mixinClassName)) {
			return false;
		}
		//the strategy is chosen by the build the guard matched: FLUID when none, STAT for OLD_BUILD
		if (mixinClassName.equals(FLUID) || mixinClassName.equals(STAT)) {
			String matched = Guards.matchedBuild(KEY);
			// If the matched build is neither empty nor OLD_BUILD, or is null, neither strategy
			// applies.
			return mixinClassName.equals(FLUID) ? "".equals(matched) : OLD_BUILD.equals(matched);
		}
		// Mixins other than FLUID and STAT need only the delegate's approval.
		return true;
	}

	@Override
	public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
		this.delegate.acceptTargets(myTargets, otherTargets);
	}

	@Override
	public List<String> getMixins() {
		return this.delegate.getMixins();
	}

	@Override
	public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		this.delegate.preApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}

	@Override
	public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
		this.delegate.postApply(targetClassName, targetClass, mixinClassName, mixinInfo);
	}
}
