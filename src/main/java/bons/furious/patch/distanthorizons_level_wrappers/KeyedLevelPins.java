package bons.furious.patch.distanthorizons_level_wrappers;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Lets Distant Horizons' keyed level cache hold its wrappers weakly. The cache stores a {@link Ref}
 * instead of the wrapper, and the wrapper itself is pinned onto the level through {@link Holder},
 * so it stays reachable exactly as long as that level does.
 *
 * <p>{@link #SHADOW} mode compares every wrapper read through a {@link Ref} with the level's pin and
 * counts and logs the mismatches.
 */
public final class KeyedLevelPins {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Enables the pins. True by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.distanthorizonsKeyedLevelPins", "true"));
	/** Checks each read against the level's pin and logs mismatches. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.distanthorizonsKeyedLevelPins.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong PINNED = new AtomicLong();

	private KeyedLevelPins() {
	}

	/** A level that can carry pins, stored as flat (map, wrapper) pairs. */
	public interface Holder {
		Object[] bons$dhKeyedPins();

		void bons$setDhKeyedPins(Object[] pins);
	}

	/** The value stored in the cache in place of the wrapper; it does not keep the wrapper alive. */
	static final class Ref extends WeakReference<Object> {
		Ref(Object wrapper) {
			super(wrapper);
		}
	}

	/**
	 * Cache read. {@code cached} is the stored value: either a {@link Ref}, which is resolved to its
	 * wrapper (possibly null once cleared), or anything else, which is returned untouched.
	 */
	public static Object get(Map<?, ?> table, Object level, Object cached) {
		if (cached instanceof Ref ref) {
			Object wrapper = ref.get();
			if (SHADOW) {
				shadowCheck(table, level, wrapper);
			}
			return wrapper;
		}
		return cached;
	}

	/**
	 * Cache write. Pins {@code wrapper} onto {@code level} for {@code table} and returns the
	 * {@link Ref} to store instead. Returns {@code wrapper} untouched when disabled, when it is null
	 * or when {@code level} is not a {@link Holder}.
	 */
	public static Object valueFor(Map<?, ?> table, Object level, Object wrapper) {
		// In these cases the cache stores the wrapper itself, which get passes through unchanged.
		if (!enabled || wrapper == null || !(level instanceof Holder holder)) {
			return wrapper;
		}

		// The pin array is replaced, never modified in place, so readers need no lock.
		synchronized (LOCK) {
			// The lock makes the read, copy and write one step, so two threads pinning onto the
			// same level cannot drop each other's pair.
			Object[] currentPins = holder.bons$dhKeyedPins();
			int index = indexOf(currentPins, table);
			Object[] updatedPins;
			if (index >= 0) {
				// Written to a copy so a reader that already holds the old array never sees it
				// change.
				updatedPins = currentPins.clone();
				updatedPins[index + 1] = wrapper;
			} else {
				int length = currentPins == null ? 0 : currentPins.length;
				// Appends one pair: a level pinned for t1 holds [t1, w1]; pinning for t2 gives
				// [t1, w1, t2, w2].
				updatedPins = new Object[length + 2];
				if (length > 0) {
					System.arraycopy(currentPins, 0, updatedPins, 0, length);
				}
				updatedPins[length] = table;
				updatedPins[length + 1] = wrapper;
			}
			holder.bons$setDhKeyedPins(updatedPins);
		}
		PINNED.incrementAndGet();
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: distanthorizons_keyed_level_pins applies (Distant Horizons' keyed "
					+ "level cache keeps a wrapper only while its ClientLevel is in use){}",
					SHADOW ? " - shadow verification on" : "");
		}
		// The Ref alone does not keep the wrapper alive; the pin set above does.
		return new Ref(wrapper);
	}

	/** The wrapper pinned for {@code table}, if any. */
	public static Object pinned(Object level, Map<?, ?> table) {
		if (level instanceof Holder holder) {
			Object[] pins = holder.bons$dhKeyedPins();
			int index = indexOf(pins, table);
			return index < 0 ? null : pins[index + 1];
		}
		return null;
	}

	private static final Object LOCK = new Object();

	/** Index of the pair whose map is {@code table} (by identity), or -1. */
	private static int indexOf(Object[] pins, Object table) {
		if (pins != null) {
			// Steps by 2 so only map slots are compared, by identity, so two maps with equal
			// contents get separate pins.
			for (int i = 0; i < pins.length; i += 2) {
				if (pins[i] == table) {
					return i;
				}
			}
		}
		return -1;
	}

	private static volatile boolean announced;

	private static void shadowCheck(Map<?, ?> table, Object level, Object wrapper) {
		SHADOW_CHECKS.incrementAndGet();
		Object fieldWrapper = pinned(level, table);
		// A cleared Ref counts as a mismatch even when the pin is also gone.
		if (wrapper == null || fieldWrapper != wrapper) {
			long misses = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged; the counter keeps counting.
			if (misses <= 20) {
				LOGGER.warn("Bons and Furious: distanthorizons_keyed_level_pins shadow mismatch #{}: level {} "
						+ "reads wrapper {} from the cache, its pin is {}", misses, level, wrapper, fieldWrapper);
			}
		}
	}
}
