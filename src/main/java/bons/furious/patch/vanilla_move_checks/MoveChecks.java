/*
 * Relaxes two movement checks. flightAllowed reports flight as permitted while the kick is off.
 * cap multiplies speed and move limits by a configured slack factor. Both switches come from
 * system properties at class load and stay writable, while the factor is read from PureConfig only
 * when first used.
 */
package bons.furious.patch.vanilla_move_checks;

import bons.pure.config.PureConfig;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public final class MoveChecks {

	/** -Dbons_and_furious.flyingKickOff=false restores the vanilla kick. */
	public static volatile boolean flyingKickOff = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.flyingKickOff", "true"));

	/** -Dbons_and_furious.movementCheckSlack=false restores the vanilla speed and move caps. */
	public static volatile boolean slack = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.movementCheckSlack", "true"));

	private static final Logger LOGGER = LogUtils.getLogger();
	private static volatile boolean announcedKick;

	private MoveChecks() {
	}

	/**
	 * Nested holder class: the config read and its log line happen only when VALUE is first
	 * touched, not when MoveChecks loads.
	 */
	private static final class Slack {
		static final double VALUE = PureConfig.doubleValue("vanilla_movement_check_slack", 100.0, 1.0, 1000.0);

		static {
			LOGGER.info("Bons and Furious: vanilla_movement_check_slack applies (movement speed caps and the move tolerance x {})", VALUE);
		}
	}

	/** Reports flight as allowed while the kick is off, so hovering is not kicked. */
	public static boolean flightAllowed(final boolean mayFly) {
		// Only a refusal is turned round; when mayFly is already true it is returned as is, and
		// nothing is logged.
		if (flyingKickOff && !mayFly) {
			if (!announcedKick) {
				announcedKick = true;
				LOGGER.info("Bons and Furious: vanilla_flying_kick_off applies (no \"Flying is not enabled\" kick for hovering)");
			}

			return true;
		}

		return mayFly;
	}

	/** {@code value} scaled up to the patched config: identical to it with the slack off or the multiplier at 1. */
	public static float cap(final float value) {
		// Slack.VALUE is read only when slack is on, so with slack off the holder never loads or
		// logs. For example, a multiplier of 100 turns a cap of 0.5 into 50.0, which is narrowed
		// to float after the double multiply.
		return slack ? (float) (value * Slack.VALUE) : value;
	}

	/** {@code value} scaled up to the patched config: identical to it with the slack off or the multiplier at 1. */
	public static double cap(final double value) {
		return slack ? value * Slack.VALUE : value;
	}

	/** The configured slack multiplier. */
	public static double value() {
		// Unlike cap, this ignores the slack switch, so calling it loads the holder and logs even
		// while slack is off.
		return Slack.VALUE;
	}
}
