/*
 * Pre-checks a double-parse call: strings that FloatGrammar.mustThrow rejects throw a
 * QuietNumberFormatException, which skips filling in a stack trace, and the rest reach the real
 * parse unchanged. With the enabled flag off or a null input the call passes straight through;
 * with SHADOW set, both the prediction and the real parse run and only the real outcome is
 * returned.
 */
package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

public final class MolangNumberPrecheck {
    static final String KEY = "molang_number_precheck";

    /** Kill switch: -Dbons_and_furious.molangNumberPrecheck=false restores plain parsing at the callsite. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.molangNumberPrecheck", "true"));

    /** Shadow mode: -Dbons_and_furious.molangNumberPrecheck.shadow=true parses for real and reports divergences. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.molangNumberPrecheck.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    private static volatile boolean announced;

    private MolangNumberPrecheck() {
    }

    public static double parseDouble(final String input, final Operation<Double> original) {
        // enabled is true for anything but "false" (any case), so an absent property keeps the
        // pre-check on.
        if (!MolangNumberPrecheck.enabled || input == null) {
            return original.call(input);
        }
        if (SHADOW) {
            return shadow(input, original);
        }
        if (FloatGrammar.mustThrow(input)) {
            // Outside shadow mode the line is logged only once the pre-check first rejects an
            // input, so a run that sees only valid numbers logs nothing here.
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
        // Computed before the real parse so that both a thrown and a returned result can be
        // compared against it.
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
        if (predicted) {
            PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
                "Double.parseDouble accepted \"" + input + "\", which the pre-check rejects");
        }
        return result;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        PrecheckLog.applies(KEY, "GeckoLib keyframe expressions go to parseExpression without a NumberFormatException stack trace", SHADOW);
    }
}
