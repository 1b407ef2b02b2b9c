/*
 * Serves two reflection calls as MixinExtras WrapOperation handlers. A call is answered from a
 * single remembered entry when its operands match the previous call; otherwise the wrapped
 * operation runs and its outcome is remembered. Each memo is one Object array swapped in whole
 * through a volatile field, so a reader always sees a complete entry, and each new lookup replaces
 * the old one. When enabled is false, both methods pass straight through.
 */
package bons.furious.patch.createsolar_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remembers the last {@code Class.forName} and {@code Class.getMethod} lookup
 * made by Create: Solar Powered's goggles code, so repeated lookups with the
 * same operands are answered from memory. Misses of the method lookup are remembered as well.
 */
public final class GogglesMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.createsolarGogglesReflectionMemo", "true"));

    private static volatile boolean announced;

    /**
     * Entry layout is {name, class}.
     */
    private static volatile Object[] lastClass;
    /**
     * Entry layout is {owner, name, copy of the parameter types, Method or Miss}. The owner is
     * compared by identity and the parameters with Arrays.equals.
     */
    private static volatile Object[] lastMethod;

    private GogglesMemo() {}

    /** A remembered miss; it skips building a stack trace. */
    static final class Miss extends NoSuchMethodException {
        Miss(String message) {
            super(message);
        }

        @Override
        public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }

    public static Class<?> forName(String name, Operation<Class<?>> Class_forName) {
        if (!enabled) return Class_forName.call(name);
        Object[] last = lastClass;
        // Entries are stored only for a non-null name and result, so last[0] is never null, and a
        // null name never matches.
        if (last != null && last[0].equals(name)) return (Class<?>) last[1];

        Class<?> result = Class_forName.call(name);
        if (result != null && name != null) lastClass = new Object[] { name, result };
        return result;
    }

    public static Method getMethod(
            Class<?> owner,
            String name,
            Class<?>[] params,
            Operation<Method> Class_getMethod) {
        if (!enabled) return Class_getMethod.call(owner, name, params);
        Object[] last = lastMethod;
        if (last != null
                && last[0] == owner
                && last[1].equals(name)
                && Arrays.equals((Object[]) last[2], params)) {
            announce();
            if (last[3] instanceof Method found) return found;
            // A remembered miss is thrown again each time as the same Miss instance, without a
            // fresh stack trace.
            throw sneaky((Throwable) last[3]);
        }
        Method result;
        try {
            result = Class_getMethod.call(owner, name, params);
        } catch (Throwable thrown) {
            if (thrown instanceof NoSuchMethodException && owner != null && name != null && params != null) {
                // The parameters are cloned, so a caller that changes its own array afterwards
                // cannot alter the stored key.
                lastMethod = new Object[] {owner, name, params.clone(), new Miss(thrown.getMessage())};
            }
            throw sneaky(thrown);
        }
        if (result != null && owner != null && name != null && params != null) {
            lastMethod = new Object[] {owner, name, params.clone(), result};
        }
        return result;
    }

    private static void announce() {
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: createsolar_goggles_reflection_memo applies "
                    + "(Create: Solar Powered's goggles lookup is resolved once)");
        }
    }

    /**
     * The unchecked cast to T is erased, so a checked exception such as NoSuchMethodException is
     * thrown without a throws clause. The RuntimeException return type lets callers write throw
     * sneaky(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneaky(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
