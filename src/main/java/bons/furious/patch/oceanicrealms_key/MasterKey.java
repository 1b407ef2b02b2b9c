package bons.furious.patch.oceanicrealms_key;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.LongAdder;

import javax.crypto.SecretKey;

import org.slf4j.Logger;

/**
 * Keeps Oceanic Realms' asset key after its first derivation, so later
 * requests get the kept key instead of deriving it again. In verify mode every
 * key is still derived and compared against the kept one.
 */
public final class MasterKey {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.oceanicKey.verify");
    /**
     * Verify mode turns the patch off, so the kept key is never handed out while verifying. Any
     * value other than "false" (in any case) leaves the patch on.
     */
    public static final boolean ACTIVE = !VERIFY &&
        !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.oceanicKey", "true"));
    /**
     * Verify mode always collects metrics, because the summary is how mismatches are counted.
     */
    public static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.oceanicKey.metrics");

    public static final LongAdder KEPT = new LongAdder();
    public static final LongAdder DERIVED = new LongAdder();
    public static final LongAdder VERIFIED = new LongAdder();
    public static final LongAdder WRONG = new LongAdder();
    public static final LongAdder DERIVE_NANOS = new LongAdder();

    /** the kept master key, set by the first successful derivation */
    private static volatile SecretKey key;

    static {
        if (METRICS) Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
            "Bons and Furious oceanicrealms_master_key_once: keys derived "
                + DERIVED.sum() + " (" + DERIVE_NANOS.sum() / 1_000_000 + " ms), keys "
                + (VERIFY ? "that would come from memory " : "from memory ") + KEPT.sum()
                + (VERIFY ? ", derivations compared " + VERIFIED.sum() + ", that differ " + WRONG.sum() : "")
        ), "Bons and Furious Oceanic Realms key summary"));
    }

    private MasterKey() {}

    /**
     * stands in front of the real derivation.
     * <p>
     * Returns the kept key when there is one and the patch is active;
     * otherwise runs the derivation, stores the result when nothing is kept
     * yet, and - in verify mode - compares it against the kept key and logs
     * if the two differ. The freshly derived key is returned in that case.
     */
    public static SecretKey get(final Operation<SecretKey> original) {
        // Read the volatile field once so the check and the comparison below see the same key.
        final SecretKey kept = key;
        if (kept != null && ACTIVE) {
            if (METRICS) KEPT.increment();
            return kept;
        }

        final long started = METRICS ? System.nanoTime() : 0L;
        final SecretKey derived = original.call();
        if (METRICS) {
            DERIVED.increment();
            DERIVE_NANOS.add(System.nanoTime() - started);
        }

        // Concurrent first calls can each derive and store. The last store stays.
        if (kept == null) {
            // A null result is never kept, so the next call derives again. With the patch off and
            // no verify mode, nothing is kept and every call derives.
            if (derived != null && (ACTIVE || VERIFY)) {
                key = derived;
                LOGGER.info("Bons and Furious: oceanicrealms_master_key_once applies (Oceanic Realms' asset key is derived once){}",
                    VERIFY ? " - verify mode, every key still derived and compared" : "");
            }

            return derived;
        }

        // kept and verify mode: the derivation above is compared against the
        // kept key, the caller gets the freshly derived one
        if (METRICS) KEPT.increment();
        // Only reached in verify mode, where metrics are always on.
        VERIFIED.increment();
        // A null derivation counts as a mismatch. Keys match only when both the encoded bytes and
        // the algorithm are equal.
        if (derived == null ||
            !Arrays.equals(derived.getEncoded(), kept.getEncoded()) ||
            !derived.getAlgorithm().equals(kept.getAlgorithm())) {
            WRONG.increment();
            LOGGER.error("Bons and Furious: oceanicrealms_master_key_once verify: a derived key differs from the kept one");
        }

        return derived;
    }
}
