/*
 * Binds four static methods of the Forge listener guard's census class when this class
 * initializes, then wraps each in a typed call for this group's gates. The lookups run in order,
 * so a failure partway leaves the earlier handles bound and the later ones null. Callers first get
 * a tracker from `watch`, then pass it to the other three.
 */
package bons.furious.patch.lionfishapi_c49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.apache.logging.log4j.LogManager;

// The listener census is reached through method handles. Every method falls back to null / false / -1
// when the census cannot be reached or fails.
final class ListenerCensusLink {
    private static final MethodHandle WATCH, MASK, ONLY, REAL;
    static {
        MethodHandle w = null, m = null, o = null, r = null;
        MethodHandles.Lookup l = MethodHandles.lookup();
        try {
            // The class is loaded without being initialized; its initializer runs on the first
            // handle call.
            Class<?> census = Class.forName("bons.furious.patch.forge_listener_guard.ListenerCensus", false, ListenerCensusLink.class.getClassLoader());
            // Each `MethodType` must match the census signature exactly, or `findStatic` throws
            // and every handle from this one on stays null.
            w = l.findStatic(census, "watch", MethodType.methodType(Object.class, Class.class, String[].class));
            m = l.findStatic(census, "mask", MethodType.methodType(long.class, Object.class));
            o = l.findStatic(census, "onlyPhaseMarkers", MethodType.methodType(boolean.class, Object.class));
            r = l.findStatic(census, "realListeners", MethodType.methodType(int.class, Object.class));
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach the Forge listener census ({}); the gates of group lionfishapi_c49 run the stock code", t.toString());
        }
        WATCH = w; MASK = m; ONLY = o; REAL = r;
    }

    private ListenerCensusLink() {
    }

    static Object watch(Class<?> event, String[] accessors) {
        // `invokeExact` requires the call-site types to match the handle exactly, (Class,
        // String[]) returning Object; hence the casts. Any throw yields null, which the other
        // methods treat as no tracker.
        try { return WATCH == null ? null : (Object) WATCH.invokeExact((Class) event, accessors); } catch (Throwable t) { return null; }
    }

    static long mask(Object tracker) {
        try { return MASK == null || tracker == null ? -1L : (long) MASK.invokeExact(tracker); } catch (Throwable t) { return -1L; }
    }

    /**
     * Returns false for a null handle or tracker, so a gate built on this test stays closed.
     */
    static boolean onlyPhaseMarkers(Object tracker) {
        try { return ONLY != null && tracker != null && (boolean) ONLY.invokeExact(tracker); } catch (Throwable t) { return false; }
    }

    static int realListeners(Object tracker) {
        try { return REAL == null || tracker == null ? -1 : (int) REAL.invokeExact(tracker); } catch (Throwable t) { return -1; }
    }
}
