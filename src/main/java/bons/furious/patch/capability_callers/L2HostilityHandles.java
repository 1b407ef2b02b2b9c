package bons.furious.patch.capability_callers;

import dev.xkmc.l2hostility.content.capability.mob.MobTraitCap;

/**
 * Kept-handle fast path for L2Hostility's {@link MobTraitCap#CAPABILITY}, registered with
 * {@code absent=true}.
 */
public final class L2HostilityHandles {

	/**
	 * Registration runs during class initialisation, so the owner is set before any lookup through
	 * KEY.
	 */
	public static final HandleCallers KEY = new HandleCallers(
			"l2hostility_capability_handles", "l2hostilityCapabilityHandles", true)
			.register(MobTraitCap.CAPABILITY);

	private L2HostilityHandles() {
	}
}
