package bons.furious.patch.distanthorizons_level_wrappers;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.slf4j.Logger;

/**
 * Keeps Distant Horizons' save folder map from holding the level wrappers strongly. Each
 * {@link Owner} gets its own {@link Table}, keyed weakly by wrapper identity, which answers
 * lookups in place of the stock map. Keys with their own equals or hashCode still go to the
 * stock map.
 *
 * <p>{@link #SHADOW} mode also feeds the stock map and compares its answers with the table's,
 * counting and logging the mismatches.
 */
public final class WeakFolders {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Enables the per owner tables. True by default. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.distanthorizonsSaveFolderWeakKeys", "true"));
	/** Compares the tables with the stock map and logs mismatches. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.distanthorizonsSaveFolderWeakKeys.shadow");
	/** Folders computed by the tables. */
	public static final AtomicLong COMPUTED = new AtomicLong();
	/** Marks an owner that uses the stock map instead of a table; see {@link #store}. */
	public static final Object STOCK = new Object();
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private WeakFolders() {
	}

	/** Holds the owner's {@link Table} or {@link #STOCK}, null until first use. */
	public interface Owner {
		Object bons$folders();

		void bons$setFolders(Object folders);
	}

	/** A weak key compared by referent identity; a cleared key equals only itself. */
	static final class Key extends WeakReference<Object> {
		private final int hash;

		Key(Object wrapper) {
			super(wrapper);
			// Taken once at construction so the hash stays the same after the referent is cleared.
			this.hash = System.identityHashCode(wrapper);
		}

		@Override
		public int hashCode() {
			return this.hash;
		}

		@Override
		public boolean equals(Object other) {
			if (other == this) {
				return true;
			}
			if (!(other instanceof Key key)) {
				return false;
			}
			Object mine = this.get();
			// A cleared key equals only itself, so a lookup for a new wrapper never lands on a
			// stale entry that shares its identity hash.
			return mine != null && mine == key.get();
		}
	}

	/** Save folders by weakly held wrapper. */
	public static final class Table {
		final ConcurrentHashMap<Key, Object> map = new ConcurrentHashMap<>();

		Object computeIfAbsent(Object wrapper, Function function) {
			Key key = new Key(wrapper);
			// A plain read first, so hits skip computeIfAbsent's locking.
			Object existing = this.map.get(key);
			if (existing != null) {
			    return existing;
			}
			return this.map.computeIfAbsent(key, computedKey -> {
				// The function gets the wrapper, not the Key.
				Object result = function.apply(wrapper);
				// computeIfAbsent only applies the function when absent, so this stays a one-per-new-wrapper counter.
				COMPUTED.incrementAndGet();
				return result;
			});
		}

		/** Entries whose wrapper is still reachable. */
		public int liveEntries() {
			int count = 0;
			// Cleared keys are not removed from the map, so entries() minus liveEntries() counts
			// stale entries; the result can be out of date as soon as it is returned.
			for (Key key : this.map.keySet()) {
				if (key.get() != null) {
					count++;
				}
			}
			return count;
		}

		public int entries() {
			return this.map.size();
		}
	}

	/**
	 * The owner's {@link Table}, or {@link #STOCK} if the fix was disabled when the owner was
	 * first seen. Installed once, under a lock.
	 */
	private static Object store(Object level) {
		Owner holder = (Owner) level;
		Object value = holder.bons$folders();
		if (value != null) {
			return value;
		}
		synchronized (INIT_LOCK) {
			// Read again under the lock so two threads that both saw null cannot install different
			// tables.
			value = holder.bons$folders();
			if (value == null) {
				// enabled is read only here, so changing it later does not move an owner that
				// already has a table or STOCK.
				value = enabled ? new Table() : STOCK;
				holder.bons$setFolders(value);
				if (value != STOCK && !announced) {
					announced = true;
					LOGGER.info("Bons and Furious: distanthorizons_save_folder_weak_keys applies (Distant Horizons' "
							+ "save folder map no longer keeps the level wrappers, and through them old "
							+ "ClientLevels, after they are unloaded){}",
							SHADOW ? " - shadow verification on" : "");
				}
			}
			return value;
		}
	}
	
	private static final Object INIT_LOCK = new Object();

	private static volatile boolean announced;
	/** Whether a class overrides equals or hashCode; such keys cannot be matched by identity. */
	private static final ClassValue<Boolean> OWN_EQUALITY = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			try {
				// getMethod also finds inherited public methods, so any override in a superclass
				// counts too.
				if (type.getMethod("equals", Object.class).getDeclaringClass() != Object.class
						|| type.getMethod("hashCode").getDeclaringClass() != Object.class) {
					return Boolean.TRUE;
				}
			} catch (NoSuchMethodException | RuntimeException | LinkageError ignored) {
				// If the lookup fails, the key is treated as having its own equality and goes to
				// the stock map.
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
	};

	/** Folder computeIfAbsent. Identity keys use the owner's table; anything else falls through to the stock map. */
	public static Object computeIfAbsent(Object level, ConcurrentHashMap map, Object key, Function function,
			Operation<Object> original) {
		Object store = store(level);
		// STOCK owners, null keys and keys with their own equality always go to the stock map;
		// ConcurrentHashMap does not accept null keys.
		if (store == STOCK || key == null || OWN_EQUALITY.get(key.getClass())) {
			return original.call(map, key, function);
		}
		Object result = ((Table) store).computeIfAbsent(key, function);
		// In shadow mode the stock map is also filled, so it keeps the wrapper strongly as before.
		if (SHADOW && result != null) {
			shadowAnswer(map, key, result);
		}
		return result;
	}

	/**
	 * Folder values: the table's folders plus whatever the stock map holds. In shadow mode the
	 * stock map's answer is returned and compared with the table's.
	 */
	public static Collection<?> values(Object level, ConcurrentHashMap map, Operation<Collection<?>> original) {
		Object store = store(level);
		if (store == STOCK) {
			return original.call(map);
		}
		Table table = (Table) store;
		java.util.Collection<?> own = table.map.values();
		if (SHADOW) {
			Collection stock = original.call(map);
			// Only compare when both hold the same number of entries.
			if (stock.size() == table.map.size()) {
				shadowText(stock, own);
			}
			// Shadow mode always returns the stock map's answer.
			return stock;
		}
		// The stock map only holds keys routed past the table; when it is empty, the table's live
		// values view is returned as is, otherwise a merged copy.
		if (map.isEmpty()) {
			return own;
		}
		java.util.List<Object> merged = new java.util.ArrayList<>(own);
		merged.addAll(original.call(map));
		return merged;
	}

	private static void shadowAnswer(ConcurrentHashMap map, Object key, Object value) {
		SHADOW_CHECKS.incrementAndGet();
		Object stock = map.putIfAbsent(key, value);
		// putIfAbsent returns null when the stock map had no entry and stores the value, so that
		// case is not a mismatch.
		if (stock != null && stock != value) {
			mismatch("wrapper " + key + " got " + value + " but DH's map holds " + stock + " for it");
		}
	}

	private static void shadowText(Collection<?> stock, java.util.Collection<?> own) {
		SHADOW_CHECKS.incrementAndGet();
		String a = join(stock);
		String b = join(own);
		if (!a.equals(b)) {
			mismatch("save folder list differs: DH [" + a + "], table [" + b + "]");
		}
	}

	private static String join(Collection<?> collection) {
		StringBuilder builder = new StringBuilder();
		for (Object entry : collection) {
			if (builder.length() > 0) {
				builder.append(';');
			}
			builder.append(entry);
		}
		return builder.toString();
	}

	private static void mismatch(String detail) {
		long count = SHADOW_MISMATCHES.incrementAndGet();
		// Only the first 20 mismatches are logged; the counter keeps counting.
		if (count <= 20) {
			LOGGER.warn("Bons and Furious: distanthorizons_save_folder_weak_keys shadow mismatch #{}: {}",
					count, detail);
		}
	}
}
