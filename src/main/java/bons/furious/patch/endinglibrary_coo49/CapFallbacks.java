package bons.furious.patch.endinglibrary_coo49;

import net.minecraftforge.common.util.LazyOptional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets EndingLibrary's capability getters skip their unused fallback lookup,
 * {@code endinglibrary_cap_fallback_lazy}.
 */
public final class CapFallbacks {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Whether the getters are answered here at all; off through
     * {@code -Dbons_and_furious.endinglibraryCapFallbackLazy=false}, on by default.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.endinglibraryCapFallbackLazy", "true"));

    /**
     * A private sentinel no optional can hold, so orElse tells absence apart from any held value.
     */
    private static final Object NONE = new Object();

    /**
     * The captured optionals, one slot for each of the four getters.
     */
    private static final LazyOptional<?>[] ORIGINAL = new LazyOptional[4];

    /**
     * Lookups answered here, summed over the instance's lifetime.
     */
    public static long skipped;
    private static volatile boolean announced;

    private CapFallbacks() {
    }

    /**
     * Records the optionals that {@link #present} recognises, one per slot.
     */
    public static void capture(LazyOptional<?> playerCap, LazyOptional<?> livingCap,
            LazyOptional<?> entityCap, LazyOptional<?> textCap) {
        // A later capture replaces the earlier slots.
        ORIGINAL[0] = playerCap;
        ORIGINAL[1] = livingCap;
        ORIGINAL[2] = entityCap;
        ORIGINAL[3] = textCap;
    }

    /**
     * The value held by {@code opt} when it is the optional captured for slot {@code kind} and is
     * present; {@code null} otherwise, where the getter goes on as before.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object present(LazyOptional opt, int kind) {
        // Identity, not equality: only the exact captured optional is answered, and an uncaptured
        // slot is null and matches nothing. kind must be 0 to 3.
        if (!enabled || opt == null || opt != ORIGINAL[kind]) return null;
        Object value = opt.orElse(NONE);
        if (value == NONE) return null;
        skipped++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: endinglibrary_cap_fallback_lazy applies (EndingLibrary's capability getters skip the unused fallback lookup)");
        }
        return value;
    }
}
