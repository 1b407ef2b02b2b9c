package bons.furious.patch.shake_gates_c49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective bridge to EntityClassCounts and EntityWalks. When either cannot be reached,
 * every call falls back to the answer that leaves the stock code running.
 */
final class EntityPresenceLink {
    /**
     * Each handle stays null when its lookup was not reached or failed, and the calls below then
     * return their fallback.
     */
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // Locals rather than the finals, so that the catch can leave them unset and the finals are
        // still assigned exactly once below. Handles found before a failure stay usable: if only
        // EntityWalks is missing, none and count still answer.
        MethodHandle tracked = null;
        MethodHandle none = null;
        MethodHandle count = null;
        MethodHandle markEmpty = null;
        MethodHandle markUnused = null;
        MethodHandle unmark = null;

        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initializer.
            Class<?> counts = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, EntityPresenceLink.class.getClassLoader());
            tracked = lookup.findStatic(counts, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(counts, "count", MethodType.methodType(int.class, Level.class, int.class));

            Class<?> walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(walks, "markEmpty", MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            markUnused = lookup.findStatic(walks, "markUnused", MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates of group shake_gates_c49 run the stock code", t.toString());
        }
        TRACKED_INDEX = tracked;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        MARK_UNUSED = markUnused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {
    }

    static int trackedIndex(String className) { // -1 when the layer cannot be reached or fails
        try {
            // invokeExact needs the exact type (String)int, so both the argument type and the int
            // cast must stay as written.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable t) {
            return -1;
        }
    }

    /** True when the layer reports no entity of the tracked class in the level; false when it cannot answer. */
    static boolean none(Level level, int trackedIndex) {
        try {
            // A negative index stops here and never reaches the layer, so an untracked class reads
            // as "not known empty".
            return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    /** The layer's entity count of the tracked class, or -1 when the layer cannot answer it. */
    static int count(Level level, int trackedIndex) {
        try {
            return COUNT != null && trackedIndex >= 0 ? (int) COUNT.invokeExact(level, trackedIndex) : -1;
        } catch (Throwable t) {
            return -1;
        }
    }

    /** Returns true when the walk skip took the mark; the caller must call {@link #unmark} after the walk. */
    static boolean markEmpty(String owner, Object level, Class<?> cls, int trackedIndex) {
        try {
            // Without a valid index no mark is taken, so the caller runs the stock walk.
            return MARK_EMPTY != null && trackedIndex >= 0 && (boolean) MARK_EMPTY.invokeExact(owner, level, cls, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Returns false when the walk skip cannot be reached or fails. */
    static boolean markUnused(String owner, Object level, Class<?> cls) {
        try {
            // No index check here, unlike markEmpty.
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(owner, level, cls);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Releases the mark taken by {@link #markEmpty}. */
    static void unmark() {
        try {
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }
}
