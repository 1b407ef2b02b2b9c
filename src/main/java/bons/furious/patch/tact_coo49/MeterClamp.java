/*
 * Clamps a flight meter value to the range 0 to 1, widened to include the bound when it lies
 * outside that range, and logs once the first time a value is pulled back.
 */
package bons.furious.patch.tact_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MeterClamp {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.tactSubterranodonMeterClamp", "true")
	);

	private static volatile boolean announced;

	private MeterClamp() {}

	// Keeps the value within [min(0, bound), max(1, bound)].
	public static float clamp(float value, float bound) {
		if (!enabled) {
			return value;
		}
		// For example, bound 1.5 gives the range 0 to 1.5, so 2 returns 1.5. Bound -0.5 gives -0.5
		// to 1. A NaN value fails both tests and is returned unchanged.
		float min = Math.min(0.0F, bound);
		float max = Math.max(1.0F, bound);
		if (value < min) {
			announce();
			return min;
		}
		if (value > max) {
			announce();
			return max;
		}
		return value;
	}

	private static void announce() {
		if (announced) {
			return;
		}
		announced = true;
		LOGGER.info("Bons and Furious: tact_subterranodon_meter_clamp: TACT's subterranodon flight meter speeds no longer push the meter outside 0 to 1");
	}
}
