package bons.furious.patch.domesticationinnovation_coo49;

import com.github.alexthe668.domesticationinnovation.server.entity.ModifedToBeTameable;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Answers "does Domestication Innovation treat this type as tameable?" per class instead of per
 * entity.
 *
 * <p>The memo is only used when living entities carry at least {@link #MIN_INTERFACES}
 * interfaces; otherwise Domestication Innovation's own test is kept.
 */
public final class TameTypes {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Enabled unless the property reads "false" in any case. Volatile, so it can be switched off
     * while running.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.domesticationTameTypeMemo", "true"));

    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.domesticationTameTypeMemo.shadow");

    /** Shadow comparisons made. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Memoized answers that differed from {@code instanceof}. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Interfaces reachable from {@link LivingEntity}, superclasses included. */
    public static final int LIVING_INTERFACES = interfaceCount(LivingEntity.class);

    /**
     * The interface count at which the memo takes over.
     * {@code bons_and_furious.domesticationTameTypeMemo.minInterfaces} overrides it.
     */
    public static final int MIN_INTERFACES = Integer.getInteger(
            "bons_and_furious.domesticationTameTypeMemo.minInterfaces", 56);

    /** The memo is in force: living entities carry enough interfaces for DI's own test to be slow. */
    public static final boolean ACTIVE = LIVING_INTERFACES >= MIN_INTERFACES;

    /**
     * instanceof depends only on the object's class, so one cached answer per class equals the
     * per-object test.
     */
    private static final ClassValue<Boolean> DUCK = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            return ModifedToBeTameable.class.isAssignableFrom(type);
        }
    };

    static {
        // ACTIVE and the counts it reads are fixed once at class initialization, in declaration
        // order; declaring ACTIVE above them would read zeros.
        if (ACTIVE) {
            LOGGER.info("Bons and Furious: domesticationinnovation_tame_type_memo: "
                    + "Domestication Innovation's tameable-type test is answered per class "
                    + "(living entities carry {} interfaces)", LIVING_INTERFACES, MIN_INTERFACES);
        } else {
            LOGGER.info("Bons and Furious: domesticationinnovation_tame_type_memo: living entities "
                    + "carry only {} interfaces (fewer than {}); Domestication Innovation's own test "
                    + "is kept, it is as fast here", LIVING_INTERFACES, MIN_INTERFACES);
        }
    }

    private TameTypes() {
    }

    /**
     * Interfaces reachable from the class through its superclasses and transitively through
     * interfaces. A set decides each once however many routes lead back to it.
     */
    public static int interfaceCount(Class<?> type) {
        Set<Class<?>> seen = new HashSet<>();
        // Walks superclasses so interfaces implemented by ancestors are counted too.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            add(c.getInterfaces(), seen);
        }
        return seen.size();
    }

    private static void add(Class<?>[] interfaces, Set<Class<?>> seen) {
        for (Class<?> iface : interfaces) {
            // add returns false for an interface already seen, which stops recursion at shared
            // superinterfaces and counts each one once.
            if (seen.add(iface)) {
                add(iface.getInterfaces(), seen);
            }
        }
    }

    public static boolean isDuck(Object object, Operation<Boolean> original) {
        // When the memo is inactive or disabled, Domestication Innovation's test runs unchanged.
        if (!ACTIVE || !enabled) {
            return original.call(object);
        }
        // Null is never tameable, as with instanceof on null.
        boolean duck = object != null && DUCK.get(object.getClass());
        if (SHADOW) {
            shadow(object, duck);
        }
        return duck;
    }

    private static void shadow(Object object, boolean duck) {
        SHADOW_CHECKS.incrementAndGet();
        // Null gives false on both sides, so object is non-null whenever getClass below runs.
        if ((object instanceof ModifedToBeTameable) != duck) {
            long mismatches = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting.
            if (mismatches <= 20L) {
                LOGGER.warn("Bons and Furious: domesticationinnovation_tame_type_memo shadow mismatch "
                        + "#{}: {} answered {}", mismatches, object.getClass().getName(), duck);
            }
        }
    }
}
