package bons.furious.patch.pehkui_c49;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import virtuoel.pehkui.api.ScaleModifiers;

/**
 * Decides whether a Pehkui typed scale modifier may keep its scale type, and
 * optionally checks kept values against the supplier's result.
 */
public final class ModifierTypeMemo {
    /**
     * Shared by every patch class, so all of their messages come out under one logger name.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Enabled unless the system property is set to {@code false}. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.pehkuiTypedModifierMemo", "true"));

    /** When set, kept values are compared with the supplier's result and mismatches are counted and logged. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.pehkuiTypedModifierMemo.shadow");
    /**
     * Counts every shadow call. Mismatches are counted separately, so the two together give a
     * mismatch rate.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Sentinel value. */
    public static final Object NEVER = new Object();

    private static volatile boolean announced;

    /**
     * True if the object's class is one of Pehkui's own hidden modifier classes
     * (nest host {@code ScaleModifiers}); announces the first time it applies.
     */
    public static boolean keepable(Object supplier) {
        // A null supplier is never keepable. The ClassValue caches the answer, so the
        // hidden-class and nest-host check runs once per class.
        boolean ok = supplier != null && PEHKUI_OWN.get(supplier.getClass());
        if (ok && !announced) {
            announced = true;
            LOGGER.info("Bons and Furious: pehkui_typed_modifier_memo applies (Pehkui's typed scale modifiers keep their scale type){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return ok;
    }

    /** Shadow witness: the supplier's actual result, compared to what was kept. */
    public static void shadow(Object kept, Object supplied) {
        SHADOW_CHECKS.incrementAndGet();
        // Identity comparison: an equal but distinct object still counts as a mismatch.
        if (kept != supplied) {
            // The counter keeps climbing past the logging limit, so it stays a true total.
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // only the first 20 mismatches are logged
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: pehkui_typed_modifier_memo shadow mismatch #{}: kept {} supplier {}",
                        n, kept, supplied);
            }
        }
    }

    /** True for hidden classes whose nest host is ScaleModifiers; resolved once per class. */
    private static final ClassValue<Boolean> PEHKUI_OWN =
            new ClassValue<Boolean>() {
                @Override
                protected Boolean computeValue(Class<?> supplierClass) {
                    try {
                        // Hidden classes such as lambda classes defined in ScaleModifiers have it
                        // as their nest host. Ordinary classes stop at isHidden.
                        return supplierClass.isHidden() && supplierClass.getNestHost() == ScaleModifiers.class;
                    } catch (SecurityException e) {
                        // On a SecurityException the class is treated as not Pehkui's own, so its
                        // modifiers never keep their scale type.
                        return false;
                    }
                }
            };

    private ModifierTypeMemo() {}
}
