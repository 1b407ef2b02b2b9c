package bons.furious.patch.assetsprotector_decrypt;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.LongAdder;
import java.util.regex.Pattern;

import javax.crypto.IllegalBlockSizeException;

import org.slf4j.Logger;

/**
 * Refuses resources Assets Protector cannot decrypt before its key derivation, and compiles its
 * Base64 tail pattern only once.
 *
 * <p>
 * With <code>bons_and_furious.assetsProtector.metrics</code> a summary of the counters is printed
 * on shutdown. With <code>bons_and_furious.assetsProtector.verify</code> nothing is refused; the
 * calls that would be refused are compared with the shipped result instead.
 */
public final class Undecryptable {

	private static final Logger LOGGER = LogUtils.getLogger();

	public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.assetsProtector.verify");
	/**
	 * Verify mode forces this off, so nothing is refused and the pattern cache is skipped too.
	 */
	public static final boolean ACTIVE = !VERIFY && !"false".equalsIgnoreCase(System.getProperty(
			"bons_and_furious.assetsProtector", "true"));
	/**
	 * Verify always enables metrics, so its comparison is printed at shutdown.
	 */
	public static final boolean METRICS = VERIFY
			|| Boolean.getBoolean("bons_and_furious.assetsProtector.metrics");

	public static final LongAdder REFUSED = new LongAdder();
	public static final LongAdder PASSED = new LongAdder();
	public static final LongAdder VERIFIED = new LongAdder();
	public static final LongAdder WRONG = new LongAdder();
	public static final LongAdder PATTERNS_REUSED = new LongAdder();
	public static final LongAdder REFUSABLE_NANOS = new LongAdder();

	/**
	 * Only a regex equal to this exact string is cached. Any other text, even an equivalent one,
	 * is compiled every time.
	 */
	public static final String TAIL_PATTERN = "^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$";

	private static volatile Pattern tailPattern;
	private static volatile boolean announced;

	/**
	 * Compiles the Base64 tail pattern once and hands out the stored instance afterwards; every
	 * other regex is compiled as usual.
	 */
	public static Pattern pattern(String regex, Operation<Pattern> compilation) {
		if (!ACTIVE || !TAIL_PATTERN.equals(regex)) {
			return compilation.call(regex);
		}
		Pattern compiled = tailPattern;
		// Two threads may both compile on first use. The last write wins, and either instance
		// works because Pattern is immutable.
		if (compiled == null) {
			tailPattern = compiled = compilation.call(regex);
		} else if (METRICS) {
			PATTERNS_REUSED.increment();
		}
		return compiled;
	}

	static {
		if (METRICS) {
			// This runs at JVM exit. Nanoseconds become milliseconds by integer division, so
			// 2,500,000 ns prints as 2 ms.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
					"Bons and Furious assetsprotector_undecryptable_skip: calls "
							+ (VERIFY ? "the switch would refuse " : "refused before the key derivation ") + REFUSED.sum()
							+ ", calls run as shipped " + PASSED.sum()
							+ ", compiled patterns reused " + PATTERNS_REUSED.sum()
							+ (VERIFY
							? ", refusable calls compared " + VERIFIED.sum() + " (" + (REFUSABLE_NANOS.sum() / 1000000L) + " ms of shipped work)"
							+ ", refusable calls that did not end with IllegalBlockSizeException " + WRONG.sum()
							: "")),
					"Bons and Furious Assets Protector summary"));
		}
	}

	private Undecryptable() {
	}

	/**
	 * True when the Base64 text before the last 16 bytes decodes to a length that is not a
	 * multiple of 16, so decryption with a padded cipher must fail. Inputs shorter than 60 bytes
	 * or with invalid Base64 are left to the shipped code.
	 */
	public static boolean cannotDecrypt(byte[] ciphertext) {
		// The check reads the 44 bytes before the last 16, so it needs at least 60 bytes.
		if (ciphertext == null || ciphertext.length < 60) {
			return false;
		}
		try {
			// The bytes are turned into text with the platform default charset.
			String encoded = new String(Arrays.copyOfRange(ciphertext, ciphertext.length - 60, ciphertext.length - 16));
			// Forty-four Base64 chars decode to 33 bytes with no padding, 32 with one '=', and 31
			// with two. Only 32 is a multiple of 16, so the other two are refused.
			return Base64.getDecoder().decode(encoded).length % 16 != 0;
		} catch (IllegalArgumentException notBase64) {
			return false;
		}
	}

	public static IllegalBlockSizeException blockSize() {
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: assetsprotector_undecryptable_skip applies (resources Assets Protector cannot decrypt are refused before its key derivation)");
		}
		// A fresh exception is returned, not thrown; the caller decides what to do with it.
		return new IllegalBlockSizeException("Input length must be multiple of 16 when decrypting with padded cipher");
	}

	public static void count(boolean refused) {
		if (METRICS) {
			(refused ? REFUSED : PASSED).increment();
		}
	}

	public static void verified(Throwable result, long shippedNanos) {
		VERIFIED.increment();
		REFUSABLE_NANOS.add(shippedNanos);
		// A null result, meaning the call finished without an exception, also counts as wrong.
		if (!(result instanceof IllegalBlockSizeException)) {
			WRONG.increment();
			LOGGER.error("Bons and Furious: assetsprotector_undecryptable_skip verify: a call the switch would refuse ended with {}",
					result == null ? "a result" : result.toString());
		}
	}
}
