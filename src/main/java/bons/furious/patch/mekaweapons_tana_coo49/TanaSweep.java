package bons.furious.patch.mekaweapons_tana_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bons and Furious: MekaWeapons ({@code mekaweapons_tana_sweep_full_swing}). The
 * Meka-Tana sweeps only on charged swings.
 */
public final class TanaSweep {
	/** The shared logger. */
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Only sweep on charged swings. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mekaweaponsTanaSweepFullSwing", "true"));

	/** Whether the announce line has been logged. */
	private static volatile boolean announced;

	private TanaSweep() {}

	/**
	 * Charged check: {@code power > 0.9F}. Logs once the first time a swing is not charged.
	 *
	 * @param power the swing's attack strength.
	 * @return whether the swing sweeps.
	 */
	public static boolean charged(final float power) {
		// Strictly greater: a power of exactly 0.9F, and NaN, do not count as charged.
		if (power > 0.9F) return true;

		// The notice is logged the first time a swing is rejected, not when the class loads.
		if (!TanaSweep.announced) {
			TanaSweep.announced = true;
			TanaSweep.LOGGER.info("Bons and Furious: mekaweapons_tana_sweep_full_swing: the Meka-Tana sweeps only on charged swings");
		}
		return false;
	}
}
