/*
 * Memoises Somake Spells' string-to-UUID computation for attribute balance ids in one process-wide
 * map. uuid wraps the original computation: a hit returns the kept UUID, and a miss computes the
 * value and stores it while the map holds fewer than LIMIT keys. Shadow mode recomputes on every
 * hit, logs the first 20 disagreements and returns the computed value.
 */
package bons.furious.patch.somakespells_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SomakeUuids {

    public static final String KEY = "somakespells_balance_uuid_memo";

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.somakespellsBalanceUuidMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.somakespellsBalanceUuidMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static final int LIMIT = 4096;

    public static long hits;
    public static long misses;

    private static final ConcurrentHashMap<String, UUID> MEMO = new ConcurrentHashMap<>();
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;

    private SomakeUuids() {}

    public static UUID uuid(String key, Operation<UUID> original) {
        // Null keys bypass the memo, since ConcurrentHashMap refuses null keys.
        if (!enabled || key == null) return original.call(key);
        UUID memoised = MEMO.get(key);
        if (memoised != null) {
            if (SHADOW) {
                UUID computed = original.call(key);
                SHADOW_CHECKS.incrementAndGet();
                if (!memoised.equals(computed) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH for key {}: kept {}, computed {}",
                            KEY, key, memoised, computed);
                }
                // Shadow hits return the fresh value and are not counted in hits.
                return computed;
            }
            hits++;
            return memoised;
        }
        UUID computed = original.call(key);
        misses++;
        // Null results are not stored, as the map refuses null values. Once the map holds 4096
        // keys, new keys are computed on every call and never kept. putIfAbsent keeps the first
        // value when two threads miss the same key.
        if (computed != null && MEMO.size() < LIMIT) {
            MEMO.putIfAbsent(key, computed);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Somake Spells' attribute balance ids are computed once per key)", KEY);
        }
        return computed;
    }

    /**
     * Current count of memoised keys.
     */
    public static int kept() {
        return MEMO.size();
    }
}
