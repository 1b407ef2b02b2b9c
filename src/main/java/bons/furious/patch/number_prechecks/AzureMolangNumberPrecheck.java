/*
 * Wraps a double-parse call so that inputs that cannot be numbers fail with a
 * NumberFormatException that has no stack trace, instead of reaching the real parse. parseDouble
 * checks the enabled flag, then shadow mode, then FloatGrammar.mustThrow; shadow mode always runs
 * the real parse and counts how the prediction fared.
 */
package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

public final class AzureMolangNumberPrecheck {
    static final String KEY = "azurelib_molang_number_precheck";

    /** Kill switch: -Dbons_and_furious.azurelibMolangNumberPrecheck=false restores plain parsing at the callsite. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.azurelibMolangNumberPrecheck", "true"));

    /** Shadow mode: -Dbons_and_furious.azurelibMolangNumberPrecheck.shadow=true parses for real and reports divergences. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.azurelibMolangNumberPrecheck.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private AzureMolangNumberPrecheck() {
    }

    public static double parseDouble(final String input, final Operation<Double> original) {
        // mustThrow calls length() on its argument, so null goes to the original.
        if (!AzureMolangNumberPrecheck.enabled || input == null) {
            return original.call(input);
        }
        if (SHADOW) {
            return shadow(input, original);
        }
        // Example: "v.x" starts with 'v', so mustThrow is true and the quiet exception is thrown,
        // while "1.5" reaches the real parse. Callers catching NumberFormatException still catch
        // it.
        if (FloatGrammar.mustThrow(input)) {
            if (!announced) {
                announce();
            }
            throw new QuietNumberFormatException(input);
        }
        return original.call(input);
    }

    private static double shadow(final String input, final Operation<Double> original) {
        if (!announced) {
            announce();
        }
        final boolean predicted = FloatGrammar.mustThrow(input);
        SHADOW_CHECKS.incrementAndGet();
        final double result;
        try {
            result = original.call(input);
        } catch (final NumberFormatException expected) {
            if (predicted) {
                SHADOW_SKIPPABLE.incrementAndGet();
            }
            throw expected;
        }
        // The real parse succeeded on an input the pre-check rejects; PrecheckLog counts this but
        // warns for the first 20 only.
        if (predicted) {
            PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
                "Double.parseDouble accepted \"" + input + "\", which the pre-check rejects");
        }
        return result;
    }

    /**
     * Synchronized with a recheck so that concurrent first calls log the line only once.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        PrecheckLog.applies(KEY, "AzureLib keyframe expressions go to parseExpression without a NumberFormatException stack trace", SHADOW);
    }
}
