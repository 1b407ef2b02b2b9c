/*
 * Resolves, once at class load, static handles to the census class's watch and mask methods, and
 * wraps each call so that no error reaches the caller. When a handle is missing, the census
 * argument is null, or the call throws, watch answers null and mask answers -1.
 */
package bons.furious.patch.revelationfix_fluid_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective bridge to the Forge listener census. When the census cannot be reached, {@link #watch} answers {@code null} and {@link #mask} answers
 * {@code -1}.
 */
final class ListenerCensusLink {
    private static final MethodHandle WATCH;
    private static final MethodHandle MASK;

    static {
        MethodHandle watch = null, mask = null;
        MethodHandles.Lookup lk = MethodHandles.lookup();
        try {
            // Loading with initialize set to false leaves the census class's static initializer
            // unrun at lookup time.
            Class<?> census = Class.forName("bons.furious.patch.forge_listener_guard.ListenerCensus", false, ListenerCensusLink.class.getClassLoader());
            watch = lk.findStatic(census, "watch", MethodType.methodType(Object.class, Class.class, String[].class));
            mask = lk.findStatic(census, "mask", MethodType.methodType(long.class, Object.class));
        } catch (Throwable t) {
            // If the mask lookup fails after the watch lookup succeeded, only mask stays null.
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach the Forge listener census ({}); the switches of group {} run the stock code",
                t.toString(), "revelationfix_fluid_coo49");
        }
        WATCH = watch;
        MASK = mask;
    }

    private ListenerCensusLink() {}

    static Object watch(Class<?> event, String[] owners) {
        try {
            // invokeExact needs the call site's types to match the handle exactly, including the
            // Object result here and the long cast below; a mismatch throws, and the catch turns
            // that into null or -1.
            return WATCH == null ? null : WATCH.invokeExact(event, owners);
        } catch (Throwable t) {
            return null;
        }
    }

    static long mask(Object census) {
        try {
            return MASK == null || census == null ? -1L : (long) MASK.invokeExact(census);
        } catch (Throwable t) {
            return -1L;
        }
    }
}
