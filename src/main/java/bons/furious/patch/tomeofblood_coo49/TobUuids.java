package bons.furious.patch.tomeofblood_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The {@code tomeofblood_living_upgrade_uuid_memo} UUID memo: each living upgrade's modifier
 * id is derived from its key bytes once and then served from the memo.
 *
 * <p>Shadow mode computes the stock way every time, compares it with the memoized id, and
 * returns the stock id.
 */
public final class TobUuids {

	public static final String KEY = "tomeofblood_living_upgrade_uuid_memo";

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tomeofbloodLivingUpgradeUuidMemo", "true"));

	/** Shadow mode: compute stock AND memo, compare them, return stock. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.tomeofbloodLivingUpgradeUuidMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Memo size cap. */
	public static final int LIMIT = 4096;

	public static long hits, misses;

	private static final ConcurrentHashMap<Bytes, UUID> MEMO = new ConcurrentHashMap<>();
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private TobUuids() {}

	/** Array-content key: {@code byte[]} has identity equals/hashCode; the hash is computed
	 * once. */
	static final class Bytes {
		final byte[] content;
		final int hash;

		Bytes(byte[] content) {
			// The array is wrapped without copying. Lookup keys wrap the caller's array, and
			// stored keys wrap a clone.
			this.content = content;
			this.hash = Arrays.hashCode(content);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object o) {
			// Equal hashes are checked first as a cheap reject before the full content comparison.
			return o instanceof Bytes that && that.hash == hash && Arrays.equals(that.content, content);
		}
	}

	/** Memoizes the stock UUID derivation for one key byte array. */
	public static UUID uuid(byte[] bytes, Operation<UUID> original) {
		// A null key array bypasses the memo entirely and counts neither a hit nor a miss.
		if (!enabled || bytes == null) return original.call(bytes);
		Bytes bytesKey = new Bytes(bytes);
		UUID memoized = MEMO.get(bytesKey);
		if (memoized != null) {
			// In shadow mode the stock id is always returned and the memo is only compared, so
			// hits are not counted.
			if (SHADOW) {
				UUID stock = original.call(bytes);
				SHADOW_CHECKS.incrementAndGet();
				if (!memoized.equals(stock)) {
					long mismatches = SHADOW_MISMATCHES.incrementAndGet();
					// Only the first 20 mismatches are logged, while the counter keeps rising.
					if (mismatches <= 20) {
						LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH: kept {}, computed {}", KEY, memoized, stock);
					}
				}
				return stock;
			}
			hits++;
			return memoized;
		}
		UUID fresh = original.call(bytes);
		misses++;
		// Null ids are never memoized. After 4096 entries new keys are computed on every call and
		// never stored, and existing entries are never evicted.
		if (fresh != null && MEMO.size() < LIMIT) {
			// defensive copy: the caller may mutate its byte array afterwards
			MEMO.putIfAbsent(new Bytes(bytes.clone()), fresh);
		}
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: {} applies (Tome of Blood's living upgrade modifier ids are computed once per upgrade)", KEY);
		}
		return fresh;
	}

	public static int kept() {
		return MEMO.size();
	}
}
