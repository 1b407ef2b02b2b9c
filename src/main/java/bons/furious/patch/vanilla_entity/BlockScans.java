/*
 * Detects whether one mixin from another mod is merged into Entity by scanning Entity's declared
 * methods for a MixinMerged annotation whose mixin name has the given package prefix and contains
 * fire_lava. The answer is computed once through a lazy holder class.
 */
package bons.furious.patch.vanilla_entity;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** What other mods have done to the block scans of an entity. */
final class BlockScans {

	/** Radium keeps its mixins under Lithium's package; its experimental fire and lava cache is one of them. */
	private static final String RADIUM_EXPERIMENTAL = "me.jellysquid.mods.lithium.mixin.experimental.";

	private BlockScans() {}

	/** Whether Radium's experimental fire and lava cache mixin is merged into Entity. */
	static boolean radiumCacheApplied() {
		return Radium.APPLIED;
	}

	/** Mixins are merged when Entity loads, so Entity's methods are read once, on first use. */
	private static final class Radium {
		/**
		 * The holder delays the scan until radiumCacheApplied is first called, and class
		 * initialisation runs it only once.
		 */
		static final boolean APPLIED = merged(Entity.class);
	}

	static boolean merged(Class<?> cls) {
		try {
			for (Method method : cls.getDeclaredMethods()) {
				MixinMerged merged = method.getAnnotation(MixinMerged.class);
				if (merged != null && merged.mixin().startsWith(RADIUM_EXPERIMENTAL) && merged.mixin().contains("fire_lava")) return true;
			}
		} catch (Throwable ignored) {
			// methods that cannot be read show no merged mixin
		}
		return false;
	}
}
