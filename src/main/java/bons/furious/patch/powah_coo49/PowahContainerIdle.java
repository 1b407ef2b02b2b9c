package bons.furious.patch.powah_coo49;

import java.lang.reflect.Method;

/**
 * Tells whether the idle-skip injection is present in the Energy Hopper class,
 * by looking for a method whose name carries {@code MARKER}.
 */
public final class PowahContainerIdle {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.powahContainerChargeIdleSkip", "true"));

    /** Part of the name of the injected marker method. */
    public static final String MARKER = "bons$powahContainerIdleMarker";

    /**
     * 0 unknown, 1 present, -1 absent. Cached until {@code forget} is called.
     */
    private static volatile int applied;

    private PowahContainerIdle() {
    }

    public static boolean active(Class<?> type) {
        // When disabled, the cache is left untouched.
        if (!enabled) {
            return false;
        }

        // A single cached result serves every type passed in, so the first type checked decides
        // the answer until forget resets it.
        int cached = applied;
        if (cached == 0) {
            // This starts as absent, so both a failed lookup and finding no marker cache -1.
            cached = -1;

            try {
                for (Method method : type.getDeclaredMethods()) {
                    // A name that only contains the marker still counts.
                    if (method.getName().contains(MARKER)) {
                        cached = 1;
                        break;
                    }
                }
            } catch (Throwable ignored) {
                cached = -1;
            }

            applied = cached;
        }

        return cached == 1;
    }

    public static void forget() {
        applied = 0;
    }
}
