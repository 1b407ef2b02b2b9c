/*
 * Supports keeping the text of each resource id after it is first built. first passes the built
 * text through unchanged and writes the one-time log line. shadow counts comparisons between a
 * kept text and a rebuilt one and warns on the first 20 differences. Both switches come from
 * system properties at class load, and the counters move only when shadow is called.
 */
package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Shared guts for {@code vanilla_rl_string_memo}: each resource id builds its text once and reuses it afterwards.
 */
public final class RlStrings {

	private static final Logger LOGGER = LogUtils.getLogger();

	/** {@code -Dbons_and_furious.rlStringMemo=false} turns it off. On by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.rlStringMemo", "true"));

	/** {@code -Dbons_and_furious.rlStringMemo.shadow=true} builds the text again and compares it with the kept one. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.rlStringMemo.shadow");

	/** Shadow-only counters. Zero outside shadow mode. */
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static volatile boolean announced;

	private RlStrings() {
	}

	/**
	 * Takes the first text an id builds and returns it unchanged. Logs once, when the patch first applies.
	 */
	public static String first(final String text) {
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_rl_string_memo applies (each resource id builds its text once){}",
					SHADOW ? " - shadow verification on" : "");
		}

		// Returns its argument as the same reference; apart from the one-time log this method does
		// nothing, and keeping the text happens outside it.
		return text;
	}

	/** Shadow verification: compare the kept text with a freshly built one and log the first mismatches. */
	public static void shadow(final String kept, final String built) {
		SHADOW_CHECKS.incrementAndGet();
		// kept must not be null, because equals is called on it; a null built simply counts as a
		// mismatch.
		if (!kept.equals(built)) {
			final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
			// Warnings stop after 20 mismatches while the counter keeps rising, so the total stays
			// visible without flooding the log.
			if (mismatches <= 20) {
				LOGGER.warn("Bons and Furious: vanilla_rl_string_memo shadow mismatch #{}: kept '{}', built '{}'", mismatches, kept, built);
			}
		}
	}
}
