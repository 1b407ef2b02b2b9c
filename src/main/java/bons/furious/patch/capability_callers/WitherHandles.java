/*
 * Registers Wither Reincarnated's possession capability through HandleCallers with absent=true, so
 * its lookup serves kept handles while enabled. idle reports whether all seven possession fields
 * are at their resting values. It logs a notice the first time it answers true. idleSkip is a
 * separate on/off flag read from its own ".idle" property.
 */
package bons.furious.patch.capability_callers;

import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapability;
import com.alexander.witherreincarnated.capabilities.possessed.PossessedCapabilityProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Kept-handle door for Wither Reincarnated's {@link PossessedCapability}. */
public final class WitherHandles {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static final HandleCallers KEY = new HandleCallers(
			"witherreincarnated_possession_handles", "witherreincarnatedPossessionHandles", true)
			.register(PossessedCapabilityProvider.CAP);

	public static volatile boolean idleSkip = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.witherreincarnatedPossessionHandles.idle", "true"));

	private static volatile boolean announced;

	private WitherHandles() {
	}

	/** Whether the possession state holds nothing that a possession tick would act on. */
	public static boolean idle(PossessedCapability cap) {
		// Every field must be at rest. For example, possessionTime 0 with possessionCooldown 5 is
		// not idle, and neither is a null possessedBy with a set possessedByUUID.
		var idle = cap.possessionTime <= 0 && !cap.wasPossessed && cap.possessionCooldown == 0
				&& cap.possessedFor == 0 && cap.possessedBy == null && cap.possessedByUUID == null
				&& !cap.worldLoaded;
		// The notice is tied to the first true answer only. Later idle answers skip logging.
		if (idle && !announced) {
			announced = true;
			LOGGER.info("Bons and Furious: witherreincarnated_possession_handles: mobs with an idle possession state skip Wither "
					+ "Reincarnated's possession tick");
		}
		return idle;
	}
}
