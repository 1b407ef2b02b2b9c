/*
 * Looks up static methods of two classes loaded by name, once, when this class is initialized.
 * Each method is wrapped so that a missing class or method, a negative index or a thrown error
 * yields -1, false or nothing. GaGates drives the calls: its Indices holder stores trackedIndex
 * for each class name, and markableKind asks none with that index. scanMarked then calls markEmpty
 * before the search and, once the mark is taken, unmark in a finally block. The handles are final
 * and assigned once, so which of them are available never changes after initialization.
 */
package bons.furious.patch.goetyawaken_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * The two telemetry layers this group's gates read, reached by name
 * ({@code vanilla_entity_class_count_layer} and {@code vanilla_entity_walk_skip}).
 * When either cannot be reached, the gates run the stock search.
 */
final class EntityPresenceLink {
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        MethodHandle idx = null, none = null, count = null, markEmpty = null, markUnused = null, unmark = null;
        MethodHandles.Lookup lu = MethodHandles.lookup();
        // A failure at any step keeps the handles from earlier steps. For example, if the walk
        // class is absent, trackedIndex, none and count still work while markEmpty, markUnused and
        // unmark stay null.
        try {
            Class<?> counts = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, EntityPresenceLink.class.getClassLoader());
            idx = lu.findStatic(counts, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = lu.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            count = lu.findStatic(counts, "count", MethodType.methodType(int.class, Level.class, int.class));
            Class<?> walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lu.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            markUnused = lu.findStatic(walks, "markUnused",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            unmark = lu.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            // Only t.toString() is logged, without the stack trace. A null handle afterwards makes
            // its wrapper return the fallback value.
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); "
                            + "the gates of group goetyawaken_coo49 run the stock code", t.toString());
        }
        TRACKED_INDEX = idx;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        MARK_UNUSED = markUnused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {
    }

    /** -1 when the class is untracked or the layer is missing or fails; the gate then runs stock. */
    static int trackedIndex(String className) {
        try {
            // The (int) cast is part of the exact call type. Without it, invokeExact would expect
            // a different return type and throw, and the catch would return -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int index) {
        try {
            // Example: for an untracked class, trackedIndex gives -1, so this returns false and
            // markableKind returns -1, sending scan to the stock search.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static int count(Level level, int index) {
        try {
            // Returns -1 for a missing handle or a negative index rather than a count.
            return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean markEmpty(String family, Object level, Class<?> query, int index) {
        try {
            // The index check comes before the call, so an index of -1 never reaches the layer.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(family, level, query, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markUnused(String family, Object level, Class<?> query) {
        try {
            // This mark takes no index, only the family key, the level and the queried class.
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(family, level, query);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            // GaGates calls this from a finally block after a taken mark. Any error here is
            // dropped, so the search's own result or exception stands.
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (Throwable ignored) {
        }
    }
}
