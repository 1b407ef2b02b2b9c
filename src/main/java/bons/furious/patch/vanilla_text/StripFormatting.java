/*
 * Supplies the shortcut test for stripping formatting codes: unchanged() is true for null or for
 * text without a section sign, and it logs once when the shortcut first applies. In an optional
 * shadow mode, callers run the real strip anyway and pass both strings to shadow(), which counts
 * checks and mismatches.
 */
package bons.furious.patch.vanilla_text;

import com.mojang.logging.LogUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * ChatFormatting.stripFormatting hands back text that holds no section sign as it is, without
 * running the strip pattern over it.
 *
 * <p>On by default. Disable with {@code -Dbons_and_furious.stripFormattingSkip=false}.
 */
public final class StripFormatting {
	private static final Logger LOGGER = LogUtils.getLogger();

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.stripFormattingSkip", "true"));

	/** Runs the strip anyway and counts the texts it changed although they were reported unchanged. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.stripFormattingSkip.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static volatile boolean announced;

	private StripFormatting() {
	}

	/** True when the text has nothing to strip: null, or no formatting code's section sign in it. */
	public static boolean unchanged(final String text) {
		// Every formatting code begins with the section sign U+00A7, so text without one gives the
		// pattern nothing to remove.
		if (text != null && text.indexOf('\u00a7') >= 0) {
			return false;
		}

		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: vanilla_strip_formatting_skip applies (text without formatting codes is returned without running the strip)");
		}

		return true;
	}

	/** Compares the strip's result with the text the shortcut returns. */
	public static void shadow(final String text, final String stripped) {
		final long checks = SHADOW_CHECKS.incrementAndGet();
		if (!Objects.equals(text, stripped)) {
			final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, while counting continues.
			if (mismatches <= 20L) {
				LOGGER.warn("Bons and Furious: vanilla_strip_formatting_skip shadow mismatch #{} (of {} checks): \"{}\" strips to \"{}\"",
						mismatches, checks, text, stripped);
			}
		}
	}
}
