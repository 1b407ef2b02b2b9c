package bons.furious.patch.number_prechecks;

import com.google.common.collect.ImmutableMap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;

import snownee.textanimator.effect.Effect;
import snownee.textanimator.effect.EffectFactory;
import snownee.textanimator.effect.params.EmptyParams;
import snownee.textanimator.effect.params.Params;
import snownee.textanimator.effect.params.TypedParams;

/**
 * Pre-checks Text Animator effect creation. Unknown names, and typewriter when not on the client,
 * throw a quiet IllegalArgumentException. Known effects with a non-numeric parameter value are
 * built by createQuietly without a failed number parse.
 */
public final class TextAnimatorParsePrecheck {
	static final String KEY = "textanimator_parse_prechecks";

	/**
	 * Kill switch for the {@code create} pre-check: -Dbons_and_furious.textanimatorParsePrechecks=false
	 * restores the original code at that callsite.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.textanimatorParsePrechecks", "true"));
	/**
	 * Kill switch for the {@code createTag} pre-check: -Dbons_and_furious.textanimatorTypewriterPrechecks=false
	 * restores the original code at that callsite.
	 */
	public static volatile boolean typewriterEnabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.textanimatorTypewriterPrechecks", "true"));

	/** Shadow mode: -Dbons_and_furious.textanimatorParsePrechecks.shadow=true parses for real and reports divergences. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.textanimatorParsePrechecks.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

	private static volatile boolean announced;

	private TextAnimatorParsePrecheck() {
	}

	public static Effect create(final String[] input, final boolean client, final Operation<Effect> original) {
		// input[0] is read below, so an empty array must go to the original call.
		if (!TextAnimatorParsePrecheck.enabled || input == null || input.length == 0) {
			return original.call(input, client);
		}
		if (SHADOW) {
			return shadow(input, client, original);
		}
		final String name = input[0];
		// && binds before ||: the name is bad either when typewriter is used off the client, or
		// when it is not a listed type.
		final boolean badName = !client && "typewriter".equals(name) || !EffectFactory.listTypes().contains(name);
		if (badName || input.length > 1 && hasQuietValue(input)) {
			if (!announced) {
				announce();
			}
			if (badName) {
				throw new QuietIllegalArgumentException(name, !client && "typewriter".equals(name));
			}
			// A known effect with a non-numeric parameter: build it without the failed number parse.
			return createQuietly(input, client);
		}
		// Every value here is a boolean or may be a number, so the original call's behaviour is
		// kept unchanged.
		return original.call(input, client);
	}

	/**
	 * Pre-checked {@code Effect.create(String, boolean)} for a whole tag text.
	 */
	public static Effect createTag(final String text, final boolean client) {
		if (!TextAnimatorParsePrecheck.typewriterEnabled || text == null) {
			return Effect.create(text, client);
		}
		// The fast path needs the first token to be exactly "typewriter": ten characters, then end
		// of text or a space. "typewriters" takes the slow path.
		final int length = text.length();
		// A typewriter tag on the client goes straight to the original unless, outside shadow
		// mode, one of its parameters cannot be a number.
		if (length >= 10 && text.startsWith("typewriter") && (length == 10 || text.charAt(10) == ' ')
			&& client && (SHADOW || !TextAnimatorParsePrecheck.hasQuietValueIn(text, 10, length))) {
			return Effect.create(text, client);
		}
		// This includes typewriter off the client, which the slow path rejects as a bad name.
		return createTagSlow(text, client);
	}

	private static Effect createTagSlow(final String text, final boolean client) {
		// Splits on ' ' only. Text made only of spaces gives no tokens and is left to the original
		// call.
		final String[] input = TextAnimatorParsePrecheck.splitSpaces(text);
		if (input.length == 0) {
			return Effect.create(text, client);
		}
		if (TextAnimatorParsePrecheck.SHADOW) {
			return shadowTag(text, input, client);
		}
		final String name = input[0];
		final boolean badName = !client && "typewriter".equals(name) || !EffectFactory.listTypes().contains(name);
		if (badName || input.length > 1 && TextAnimatorParsePrecheck.hasQuietValue(input)) {
			if (!TextAnimatorParsePrecheck.announced) {
				TextAnimatorParsePrecheck.announce();
			}
			if (badName) {
				throw new QuietIllegalArgumentException(name, !client && "typewriter".equals(name));
			}
			return TextAnimatorParsePrecheck.createQuietly(input, client);
		}
		// The tokens are already split, so the array overload is called directly.
		return Effect.create(input, client);
	}

	/**
	 * Whether a parameter value of the tag, from {@code begin} to {@code end}, is neither a boolean nor a possible number.
	 */
	static boolean hasQuietValueIn(final String input, final int begin, final int end) {
		// Same rules as hasQuietValue, but on a substring and without allocating tokens. The two
		// must stay in step.
		int tokenStart = begin;
		while (tokenStart < end) {
			while (tokenStart < end && input.charAt(tokenStart) == ' ') {
				tokenStart++;
			}
			if (tokenStart >= end) {
				break;
			}
			int tokenEnd = tokenStart;
			while (tokenEnd < end && input.charAt(tokenEnd) != ' ') {
				tokenEnd++;
			}
			// StringUtils.split(token, "=", 2): leading "=" are skipped, the key runs to the next "=",
			// the value starts after that run of "=".
			int p = tokenStart;
			while (p < tokenEnd && input.charAt(p) == '=') {
				p++;
			}
			final int keyStart = p;
			while (p < tokenEnd && input.charAt(p) != '=') {
				p++;
			}
			if (p == keyStart || p == tokenEnd) {
				// no key, or no "=" after it: the token is kept as a flag parameter
				tokenStart = tokenEnd;
				continue;
			}
			while (p < tokenEnd && input.charAt(p) == '=') {
				p++;
			}
			// "a=" has an empty value and is skipped, as in hasQuietValue.
			if (p != tokenEnd) {
				final int valueEnd = tokenEnd;
				final int valueLen = valueEnd - p;
				// Only lowercase "true" and "false" count as booleans, matching createQuietly's
				// equals checks.
				if (!(valueLen == 4 && input.startsWith("true", p)
					|| valueLen == 5 && input.startsWith("false", p))
					&& FloatGrammar.mustThrow(input, p, valueEnd)) {
					return true;
				}
			}
			tokenStart = tokenEnd;
		}
		return false;
	}

	/**
	 * Shared, since a zero-length array cannot be changed.
	 */
	private static final String[] NO_TOKENS = new String[0];

	/**
	 * Splits on spaces, dropping empty tokens, without a regex.
	 */
	static String[] splitSpaces(final String input) {
		final int length = input.length();
		// First pass counts tokens so the array is sized exactly. For example, " a  b " gives 2.
		int tokens = 0;
		boolean inToken = false;
		for (int i = 0; i < length; i++) {
			if (input.charAt(i) == ' ') {
				inToken = false;
			} else if (!inToken) {
				inToken = true;
				tokens++;
			}
		}
		if (tokens == 0) {
			return NO_TOKENS;
		}
		final String[] result = new String[tokens];
		int index = 0;
		// -1 means "not inside a token".
		int start = -1;
		// Running to i == length closes a token that ends the string.
		for (int i = 0; i <= length; i++) {
			// End of string or a space: close the current token, if any.
			if (i == length || input.charAt(i) == ' ') {
				if (start >= 0) {
					result[index++] = input.substring(start, i);
					start = -1;
				}
			} else if (start < 0) {
				// first character of a new token
				start = i;
			}
		}
		return result;
	}

	private static Effect shadowTag(final String text, final String[] input, final boolean client) {
		if (!TextAnimatorParsePrecheck.announced) {
			TextAnimatorParsePrecheck.announce();
		}
		TextAnimatorParsePrecheck.SHADOW_CHECKS.incrementAndGet();
		final String name = input[0];
		final boolean badName = !client && "typewriter".equals(name) || !EffectFactory.listTypes().contains(name);
		// Computed only for a good name, matching the branch order in createTagSlow.
		final boolean hasQuiet = !badName && input.length > 1 && TextAnimatorParsePrecheck.hasQuietValue(input);
		final Effect result;
		try {
			result = Effect.create(text, client);
		} catch (final RuntimeException e) {
			if (badName || hasQuiet) {
				TextAnimatorParsePrecheck.SHADOW_SKIPPABLE.incrementAndGet();
			}
			// The original threw, but the quiet copy built an effect. The pre-checked path would
			// have returned where the original failed.
			if (hasQuiet) {
				try {
					final Effect quiet = TextAnimatorParsePrecheck.createQuietly(input, client);
					PrecheckLog.mismatch(TextAnimatorParsePrecheck.KEY, TextAnimatorParsePrecheck.SHADOW_MISMATCHES,
						"Effect.create threw " + e + " for tag " + text + " but the pre-checked copy built " + describe(quiet));
				} catch (final RuntimeException ignored) {
					// The expectation: if the pre-checked copy fails as well, the original exception is the right one.
				}
			}
			throw e;
		}
		// The original accepted a name that the pre-check throws for.
		if (badName) {
			PrecheckLog.mismatch(TextAnimatorParsePrecheck.KEY, TextAnimatorParsePrecheck.SHADOW_MISMATCHES,
				"Effect.create accepted tag " + text + " although the switch would skip it");
		} else if (hasQuiet) {
			// Success with a non-numeric value still counts as skippable, because the quiet path
			// avoids the failed inner parse.
			TextAnimatorParsePrecheck.SHADOW_SKIPPABLE.incrementAndGet();
			String expected;
			try {
				expected = describe(TextAnimatorParsePrecheck.createQuietly(input, client));
			} catch (final RuntimeException e) {
				expected = "an exception " + e;
			}
			// Effects are compared by class name, effect name and serialized form.
			if (!expected.equals(describe(result))) {
				PrecheckLog.mismatch(TextAnimatorParsePrecheck.KEY, TextAnimatorParsePrecheck.SHADOW_MISMATCHES,
					"for tag " + text + " Effect.create built " + describe(result) + ", the pre-checked copy " + expected);
			}
		}
		return result;
	}

	/**
	 * @return {@code true} if at least one of the parameters (everything after the first) has a value that is neither a boolean nor a possible number
	 */
	static boolean hasQuietValue(final String[] input) {
		// Index 0 is the effect name, not a parameter.
		for (int i = 1; i < input.length; i++) {
			final String addon = input[i];
			if (addon == null) {
				continue;
			}
			final int length = addon.length();
			// skip leading "=" signs
			int p = 0;
			while (p < length && addon.charAt(p) == '=') {
				p++;
			}
			final int keyStart = p;
			while (p < length && addon.charAt(p) != '=') {
				p++;
			}
			if (p == keyStart || p == length) {
				// no key, or no "=" after it: the token is kept as a flag parameter
				continue;
			}
			// skip the "=" representing the key-pair division
			while (p < length && addon.charAt(p) == '=') {
				p++;
			}
			// For example, "speed=" has no value and is treated as a flag by createQuietly.
			if (p == length) {
				continue;
			}
			// For example, "speed=fast" has a value starting with 'f', so it is quiet; "speed=1.5"
			// is not.
			final int valueLen = length - p;
			if (valueLen == 4 && addon.startsWith("true", p)
				|| valueLen == 5 && addon.startsWith("false", p)) {
				continue;
			}
			if (FloatGrammar.mustThrow(addon, p, length)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the effect from {@code input}, keeping parameter values that cannot be numbers as strings
	 * without a failed number parse.
	 */
	static Effect createQuietly(final String[] input, final boolean client) {
		if (input.length == 0) {
			throw new IllegalArgumentException("Empty input");
		}
		if (!client && "typewriter".equals(input[0])) {
			throw new IllegalArgumentException("Typewriter effect is not allowed here");
		}
		Params params = EmptyParams.INSTANCE;
		if (input.length > 1) {
			// The size is an upper bound. A repeated key makes build() throw
			// IllegalArgumentException.
			final ImmutableMap.Builder<String, Object> builder = ImmutableMap.builderWithExpectedSize(input.length - 1);
			for (int i = 1; i < input.length; i++) {
				// With a limit of 2, "a=b=c" gives key "a" and value "b=c". A run of '=' between
				// key and value acts as one separator.
				final String[] addon = StringUtils.split(input[i], "=", 2);
				// A key-only token, including "a=", becomes a true flag.
				if (addon.length == 1) {
					builder.put(addon[0], true);
				} else if ("true".equals(addon[1]) || "false".equals(addon[1])) {
					builder.put(addon[0], Boolean.parseBoolean(addon[1]));
				} else if (FloatGrammar.mustThrow(addon[1])) {
					// the value stays a string; the failed double parse is never built
					builder.put(addon[0], addon[1]);
				} else {
					// mustThrow false only means "may parse": "1..2" reaches here, fails, and
					// stays a string.
					try {
						builder.put(addon[0], Double.parseDouble(addon[1]));
					} catch (final NumberFormatException e) {
						builder.put(addon[0], addon[1]);
					}
				}
			}
			params = new TypedParams(builder.build());
		}
		return EffectFactory.create(input[0], params);
	}

	private static Effect shadow(final String[] input, final boolean client, final Operation<Effect> original) {
		if (!announced) {
			announce();
		}
		SHADOW_CHECKS.incrementAndGet();
		final String name = input[0];
		final boolean badName = !client && "typewriter".equals(name) || !EffectFactory.listTypes().contains(name);
		final boolean hasQuiet = !badName && input.length > 1 && hasQuietValue(input);
		final Effect result;
		try {
			result = original.call(input, client);
		} catch (final RuntimeException e) {
			if (badName || hasQuiet) {
				SHADOW_SKIPPABLE.incrementAndGet();
			}
			if (hasQuiet) {
				try {
					final Effect quiet = createQuietly(input, client);
					PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
						"Effect.create threw " + e + " for " + Arrays.toString(input) + " but the pre-checked copy built " + describe(quiet));
				} catch (final RuntimeException ignored) {
					// The expectation: if the pre-checked copy fails as well, the original exception is the right one.
				}
			}
			throw e;
		}
		if (badName) {
			PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
				"Effect.create accepted " + Arrays.toString(input) + " although the switch would skip it");
		} else if (hasQuiet) {
			SHADOW_SKIPPABLE.incrementAndGet();
			String expected;
			try {
				expected = describe(createQuietly(input, client));
			} catch (final RuntimeException e) {
				expected = "an exception " + e;
			}
			if (!expected.equals(describe(result))) {
				PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
					"for " + Arrays.toString(input) + " Effect.create built " + describe(result)
						+ ", the pre-checked copy " + expected);
			}
		}
		return result;
	}

	private static String describe(final Effect effect) {
		// Null is tolerated so that shadow comparisons never fail on a null effect.
		return effect == null ? "null" : effect.getClass().getName() + "|" + effect.getName() + "|" + effect.serialize();
	}

	private static synchronized void announce() {
		if (announced) {
			return;
		}
		announced = true;
		PrecheckLog.applies(KEY, "text tags Text Animator would reject, and non-numeric tag parameters, no longer throw exceptions with stack traces", SHADOW);
	}
}
