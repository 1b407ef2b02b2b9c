/*
 * Links the phantom switches to two other layers, the entity class counts and the entity walk
 * marks, which it reaches only through method handles resolved once in the static initializer.
 * Each wrapper returns a neutral answer when its handle is null or the call throws: -1 for counts
 * and indexes, false for checks and marks, and nothing for unmark. Callers treat these answers as
 * "run the full search".
 */
package bons.furious.patch.chimes_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

final class EntityPresenceLink {

    /**
     * Each handle is null when its target could not be resolved.
     */
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        MethodHandle idx = null, none = null, count = null;
        MethodHandle empty = null, unused = null, unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Loaded without initialization, through this class's own loader, so resolving the
            // handles runs no static code in the target class.
            Class<?> ecc = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false,
                    EntityPresenceLink.class.getClassLoader());
            idx = lookup.findStatic(ecc, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(ecc, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(ecc, "count", MethodType.methodType(int.class, Level.class, int.class));

            Class<?> walks = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks", false,
                    EntityPresenceLink.class.getClassLoader());
            empty = lookup.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            unused = lookup.findStatic(walks, "markUnused",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                    + "vanilla_entity_walk_skip ({}); the Chimes phantom search switches run the stock code", t.toString());
        }
        TRACKED_INDEX = idx;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = empty;
        MARK_UNUSED = unused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {
    }

    static int trackedIndex(String className) {
        try {
            // invokeExact needs the cast and argument types to match the MethodType exactly; a
            // mismatch throws and ends in -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // False means "not known to be empty", so the caller keeps the full search.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The layer's count for the tracked index; -1 when it is unavailable. */
    static int count(Level level, int index) {
        try {
            return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean markEmpty(String key, Object self, Class<?> clazz, int index) {
        try {
            // A negative index is refused before the handle is called.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(key, self, clazz, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markUnused(String key, Object self, Class<?> clazz) {
        try {
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(key, self, clazz);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Failures are swallowed so that the callers' finally blocks never throw from cleanup.
     */
    static void unmark() {
        try {
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }
}
