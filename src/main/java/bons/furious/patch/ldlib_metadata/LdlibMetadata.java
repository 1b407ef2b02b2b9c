package bons.furious.patch.ldlib_metadata;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;
import com.mojang.logging.LogUtils;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

/**
 * Shared state of the LDLib metadata guard: one {@code enabled} flag flipped by
 * {@code -Dbons_and_furious.ldlibMetadataNoThrow}, one announcement line, and the opt-in shadow verifier.
 */
public final class LdlibMetadata {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Key named in the log lines. */
    static final String KEY = "ldlib_metadata_no_throw";

    /** Whether the guard is installed. Defaults on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ldlibMetadataNoThrow", "true"));

    /**
     * Shadow-verify mode: still call the real accessor on an empty Optional and hand out its result,
     * counting whether it threw or returned.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.ldlibMetadataNoThrow.shadow");

    /** Shadow: empty-Optional reads compared this session. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Shadow: empty-Optional reads where the real call returned instead of throwing. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Shadow: empty-Optional reads where the real call threw {@code NoSuchElementException}. */
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private LdlibMetadata() {
    }

    /**
     * Result of the wrapped call on {@code opt}.
     *
     * @return {@code MISSING} when enabled and the Optional is empty, the wrapped call's result otherwise
     *         (also in shadow mode)
     */
    public static Object section(Optional<?> opt, Operation<Object> operation) {
        // A null or present Optional goes straight to the real call; only an empty Optional is
        // guarded, and only while enabled.
        if (!enabled || opt == null || opt.isPresent()) {
            return operation.call(opt);
        }
        // The unlocked read skips the lock once announced; announce() checks again under the lock,
        // so the line is logged at most once.
        if (!announced) {
            announce();
        }
        // Shadow mode keeps the original behaviour, including the exception, and only counts what
        // the real call did.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            final Object real;
            try {
                real = operation.call(opt);
            } catch (final NoSuchElementException thrown) {
                SHADOW_SKIPPABLE.incrementAndGet();
                // Rethrown so that shadow mode behaves as if the guard were off.
                throw thrown;
            }
            // The real call returned on an empty Optional instead of throwing.
            final long m = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past that.
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{}: an empty Optional returned {}",
                        KEY, m, real);
            }
            return real;
        }
        // Handed out in place of the NoSuchElementException the real call would throw.
        return LDLMetadataSection.MISSING;
    }

    /**
     * Synchronized and re-checked, so concurrent first calls log a single line.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {} applies (sprites without LDLib metadata no longer throw"
                + " NoSuchElementException at each reload){}",
                KEY, SHADOW ? " - shadow verification on" : "");
    }
}
