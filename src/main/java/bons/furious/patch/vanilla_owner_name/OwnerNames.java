package bons.furious.patch.vanilla_owner_name;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Helper for the {@code vanilla_owner_name_empty_skip} patch: wraps
 * {@code UUID.fromString} so an empty owner name no longer throws.
 */
public final class OwnerNames {
    private static final Logger LOGGER = LogUtils.getLogger();
    static final String KEY = "vanilla_owner_name_empty_skip";

    /**
     * Patch kill switch, read on every call.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaOwnerNameEmptySkip", "true"));

    /**
     * Opt-in shadow verification: always invoke {@code UUID.fromString} (never skip it)
     * to observe what vanilla would do for an empty name. Off by default; when on, the
     * patch never actually causes a skip.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.vanillaOwnerNameEmptySkip.shadow");

    /**
     * Counts empty-name calls seen while shadow mode is on. It equals SKIPPABLE plus MISMATCHES
     * unless the original throws some other exception.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Returned a UUID for the empty-name case instead of throwing. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Threw {@link IllegalArgumentException} for the empty-name case (would have crashed the load). */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private OwnerNames() {}

    /**
     * Replacement body for {@code UUID.fromString}. When active and {@code value} is
     * the empty name read back out of an animal saved without an owner, it returns
     * null instead of throwing; otherwise (patch disabled, or a non-empty value) it
     * hands off to the original {@code UUID.fromString} untouched.
     */
    public static UUID fromString(String value, Operation<UUID> original) {
        // Only the exact empty string is intercepted. Whitespace-only strings and null go to the
        // original call, so they behave as in vanilla.
        if (!enabled || value == null || !value.isEmpty()) {
            // Patch off, or not the value we skip: vanilla's own method, untouched.
            return original.call(value);
        }

        // Unsynchronized fast path. announce() re-checks under its lock, so concurrent first calls
        // still log the info line only once.
        if (!announced) {
            announce();
        }
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // Run the original call and count whether it throws, rethrowing so
            // behavior stays identical to unpatched vanilla.
            UUID vanillaResult;
            try {
                vanillaResult = original.call(value);
            } catch (IllegalArgumentException e) {
                SHADOW_SKIPPABLE.incrementAndGet();
                // Rethrown rather than swallowed, so shadow mode never changes the load outcome.
                throw e;
            }
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // The counter still counts every mismatch, but only the first 20 are logged, which
            // bounds log volume.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: UUID.fromString(\"\") returned {}",
                        KEY, n, vanillaResult);
            }
            return vanillaResult;
        }

        // Empty owner name: no owner, instead of the IllegalArgumentException.
        return null;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (animals saved without an owner no longer create "
                + "an IllegalArgumentException on load){}", KEY, SHADOW ? " - shadow verification on" : "");
    }
}
