/*
 * Decides per call whether a feature's placement check runs the vanilla test before its guarded
 * check, and collects shadow statistics when both checks run. vanillaFirst answers true whenever
 * the switch is on and a feature class is given, logging once. shadow is fed both outcomes by its
 * caller and counts them.
 */
package bons.furious.patch.basalt_guards;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code vanilla_basalt_columns_vanilla_first}: a feature's guarded placement check runs only after the plain
 * vanilla test passes. {@code -Dbons_and_furious.vanillaBasaltColumnsVanillaFirst=false} turns it off; with
 * {@code .shadow=true} both checks run and the cases where the guarded check accepts what the vanilla test refuses
 * are counted (the vanilla-first order would refuse them).
 */
public final class BasaltGuards {
    static final String KEY = "vanilla_basalt_columns_vanilla_first";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaBasaltColumnsVanillaFirst", "true"));
    /**
     * Read once at class load through Boolean.getBoolean, so only the text true, in any case,
     * turns it on, and a later change to the property has no effect.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaBasaltColumnsVanillaFirst.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private BasaltGuards() {
    }

    /** Whether the feature's placement check runs the vanilla test first. */
    public static boolean vanillaFirst(Class<?> feature) {
        // A null feature answers false, which leaves the caller on its own order.
        if (!enabled || feature == null) return false;
        if (!announced) {
            announced = true;
            // Only the first feature's simple name is logged; later features pass silently.
            LOGGER.info("Bons and Furious: {} applies ({} runs the vanilla placement test before the guarded one){}",
                    KEY, feature.getSimpleName(), SHADOW ? " - shadow verification on" : "");
        }
        return true;
    }

    /** Shadow check: a guarded pass that the vanilla test refuses is a placement the vanilla-first order loses. */
    public static void shadow(boolean vanilla, boolean guarded) {
        SHADOW_CHECKS.incrementAndGet();
        // The mismatch counter moves only when guarded is true and vanilla is false, and only the
        // first 20 mismatches are logged. Example: the 21st mismatch raises the counter to 21 and
        // logs nothing, and the counter keeps rising after that.
        if (guarded && !vanilla && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} shadow mismatch: the guarded check passes where the vanilla test refuses", KEY);
        }
    }
}
