package bons.furious.patch.mekaweapons_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bons and Furious: MekaWeapons fixes for its gun's sound and laser and its bow's
 * offhand arrow. Each defaults on and can be switched off by a system property.
 */
public final class MekaWeaponsFixes {
	/** The shared logger. */
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/** Play the gun sound on the client only. */
	public static volatile boolean gunSound = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mekaweaponsGunSoundClientOnly", "true"));

	/** Run the gun laser on the server only. */
	public static volatile boolean gunLaser = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mekaweaponsGunLaserServerOnly", "true"));

	/** Fix the bow's handling of an arrow in the offhand. */
	public static volatile boolean bowOffhand = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mekaweaponsBowOffhandArrow", "true"));

	/** One bit per path whose notice has already been logged. */
	private static volatile int announced;

	private MekaWeaponsFixes() {}

	/**
	 * Log a fix's one-time notice, once per bit.
	 *
	 * @param bit the path's bit.
	 * @param tag names the path.
	 * @param message the notice.
	 */
	public static void announce(final int bit, final String tag, final String message) {
		// Unlocked fast path. bit should be a single distinct flag: with 0 the test never passes
		// and the notice logs on every call.
		if ((MekaWeaponsFixes.announced & bit) != 0) {
			return;
		}

		// volatile does not make |= atomic; the lock stops two paths from overwriting each other's
		// bits.
		synchronized (MekaWeaponsFixes.class) {
			if ((MekaWeaponsFixes.announced & bit) != 0) {
				return;
			}
			MekaWeaponsFixes.announced |= bit;
		}

		// Logged outside the lock, once per bit.
		MekaWeaponsFixes.LOGGER.info("Bons and Furious: {}: {}", tag, message);
	}
}
