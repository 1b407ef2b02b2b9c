/*
 * Wraps a float-parse call for tokens: input that cannot be a number fails at once with a
 * NumberFormatException carrying no stack trace, and anything else goes to the real parse. The
 * enabled flag can be flipped at runtime, while SHADOW is read once; in shadow mode the real parse
 * always runs and the prediction is only counted and logged.
 */
package bons.furious.patch.number_prechecks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicLong;

public final class EmfTokenPrecheck {
    static final String KEY = "emf_token_number_precheck";

    /** Kill switch: -Dbons_and_furious.emfTokenNumberPrecheck=false restores plain parsing at the callsite. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.emfTokenNumberPrecheck", "true"));

    /** Shadow mode: -Dbons_and_furious.emfTokenNumberPrecheck.shadow=true parses for real and reports divergences. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.emfTokenNumberPrecheck.shadow");
    /**
     * Shadow counters: calls checked, real-parse failures the pre-check predicted (SKIPPABLE), and
     * inputs it rejected that parsed anyway (MISMATCHES).
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SHADOW_SKIPPABLE = new AtomicLong();

    /**
     * Volatile so that the unlocked reads see the value set inside the synchronized announce.
     */
    private static volatile boolean announced;

    private EmfTokenPrecheck() {
    }

    public static float parseFloat(final String input, final Operation<Float> original) {
        if (!EmfTokenPrecheck.enabled || input == null) {
            return original.call(input);
        }
        if (SHADOW) {
            return shadow(input, original);
        }
        if (FloatGrammar.mustThrow(input)) {
            if (!announced) {
                announce();
            }
            throw new QuietNumberFormatException(input);
        }
        return original.call(input);
    }

    private static float shadow(final String input, final Operation<Float> original) {
        if (!announced) {
            announce();
        }
        final boolean predicted = FloatGrammar.mustThrow(input);
        SHADOW_CHECKS.incrementAndGet();
        final float result;
        try {
            result = original.call(input);
        } catch (final NumberFormatException expected) {
            // A correct prediction: the real exception, with its stack trace, is rethrown, since
            // shadow mode never changes the outcome.
            if (predicted) {
                SHADOW_SKIPPABLE.incrementAndGet();
            }
            throw expected;
        }
        if (predicted) {
            PrecheckLog.mismatch(KEY, SHADOW_MISMATCHES,
                "Float.parseFloat accepted \"" + input + "\", which the pre-check rejects");
        }
        return result;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        PrecheckLog.applies(KEY, "animation tokens that cannot be numbers go to EMF's variable branch without a NumberFormatException stack trace", SHADOW);
    }
}
