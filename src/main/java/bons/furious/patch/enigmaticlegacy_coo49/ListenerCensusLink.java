/*
 * Looks up four static methods of the census class once, when this class initializes, and keeps
 * them as method handles. watch returns an opaque object, and the other three calls take that
 * object back to ask about it. Each wrapper answers null, -1 or false when its handle or the watch
 * object is missing.
 */
package bons.furious.patch.enigmaticlegacy_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.apache.logging.log4j.LogManager;

/**
 * The link to the Forge listener census, resolved reflectively. When the census cannot
 * be reached, or throws, every call answers as if nothing were known and the gates of
 * this group run the stock code.
 */
final class ListenerCensusLink {
    private static final MethodHandle WATCH;
    private static final MethodHandle MASK;
    private static final MethodHandle ONLY;
    private static final MethodHandle REAL;

    static {
        // Locals let each final be assigned exactly once. If a later lookup fails, the handles
        // resolved before it stay set and the rest stay null.
        MethodHandle watch = null, mask = null, only = null, real = null;
        final var lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initializer during the
            // lookup.
            final var census = Class.forName(
                "bons.furious.patch.forge_listener_guard.ListenerCensus",
                false, ListenerCensusLink.class.getClassLoader());
            watch = lookup.findStatic(census, "watch",
                MethodType.methodType(Object.class, Class.class, String[].class));
            mask = lookup.findStatic(census, "mask",
                MethodType.methodType(long.class, Object.class));
            only = lookup.findStatic(census, "onlyPhaseMarkers",
                MethodType.methodType(boolean.class, Object.class));
            real = lookup.findStatic(census, "realListeners",
                MethodType.methodType(int.class, Object.class));
        } catch (final Throwable e) {
            // The gates run the stock code everywhere this is the case.
            LogManager.getLogger("Bons and Furious").warn(
                "Bons and Furious: cannot reach the Forge listener census ({}); the gates"
                + " of group enigmaticlegacy_coo49 run the stock code", e.toString());
        }
        WATCH = watch;
        MASK = mask;
        ONLY = only;
        REAL = real;
    }

    private ListenerCensusLink() {}

    static Object watch(final Class<?> event, final String[] names) {
        try {
            // invokeExact needs the call site to match the handle's type exactly, (Class,
            // String[]) returning Object; the raw Class cast and the Object cast produce that
            // type.
            return WATCH == null ? null : (Object) WATCH.invokeExact((Class) event, names);
        } catch (final Throwable e) { return null; }
    }

    static long mask(final Object watch) {
        try {
            // -1L is the unknown answer; as a bit mask it has every bit set.
            return MASK == null || watch == null ? -1L : (long) MASK.invokeExact(watch);
        } catch (final Throwable e) { return -1L; }
    }

    static boolean onlyPhaseMarkers(final Object watch) {
        try {
            return ONLY != null && watch != null && (boolean) ONLY.invokeExact(watch);
        } catch (final Throwable e) { return false; }
    }

    static int realListeners(final Object watch) {
        try {
            // -1 is the unknown answer, separate from any count the census returns.
            return REAL == null || watch == null ? -1 : (int) REAL.invokeExact(watch);
        } catch (final Throwable e) { return -1; }
    }
}
