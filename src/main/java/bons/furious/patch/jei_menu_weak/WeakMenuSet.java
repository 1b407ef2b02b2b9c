package bons.furious.patch.jei_menu_weak;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Set of JEI's menus without a menu type that does not keep old players and worlds alive.
 *
 * <p>Entries whose class inherits both {@code equals} and {@code hashCode} from {@code Object} are held
 * weakly in a {@code WeakHashMap}; all others are held strongly in a {@code HashSet}, as before.
 */
public final class WeakMenuSet {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.jeiUnsupportedMenuWeakSet", "true"));
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.jeiUnsupportedMenuWeakSet.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Cached per class: true when the class inherits both equals and hashCode from Object.
    private static final ClassValue<Boolean> IDENTITY_EQUALITY = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            return Declared.inherits(c, Object.class, "equals", MethodType.methodType(boolean.class, Object.class))
                    && Declared.inherits(c, Object.class, "hashCode", MethodType.methodType(int.class));
        }
    };

    private static volatile boolean announced;

    private final WeakHashMap<Object, Boolean> weak = new WeakHashMap<>();
    /**
     * Created on the first entry that is not identity-equal; null until then.
     */
    private Set<Object> strong;
    private Set<Object> shadowCopy;

    public boolean contains(Object o) {
        boolean result = weak.containsKey(o) || (strong != null && strong.contains(o));
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            boolean shadowResult = shadowCopy != null && shadowCopy.contains(o);
            if (shadowResult != result && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: jei_unsupported_menu_weak_set shadow mismatch for {}: stock {}, ours {}",
                        o.getClass().getName(), shadowResult, result);
            }
        }
        return result;
    }

    public boolean add(Object o) {
        if (SHADOW) {
            if (shadowCopy == null) {
                // Strong copy of every entry, used in shadow mode to check answers against the old
                // behaviour. It keeps those entries alive.
                shadowCopy = new HashSet<>();
            }
            shadowCopy.add(o);
        }
        announce();
        // A null entry throws here.
        if (IDENTITY_EQUALITY.get(o.getClass())) {
            return weak.put(o, Boolean.TRUE) == null;
        }
        if (strong == null) {
            strong = new HashSet<>();
        }
        return strong.add(o);
    }

    public int size() {
        return weak.size() + (strong == null ? 0 : strong.size());
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: jei_unsupported_menu_weak_set applies (JEI's set of menus without a menu type no longer keeps old players and worlds alive)");
        }
    }
}
