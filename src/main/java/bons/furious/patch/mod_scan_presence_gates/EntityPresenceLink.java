package bons.furious.patch.mod_scan_presence_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective bridge to the entity class count layer (group
 * {@code vanilla_entity_class_count_layer}) and its walk skip (group
 * {@code vanilla_entity_walk_skip}). Without them the handles stay null and the calls answer
 * their fallbacks.
 */
final class EntityPresenceLink {
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        MethodHandle trackedIndex = null;
        MethodHandle none = null;
        MethodHandle count = null;
        MethodHandle markEmpty = null;
        MethodHandle markUnused = null;
        MethodHandle unmark = null;
        // Locals keep each handle resolved before a failure. The finals are assigned once below
        // from these, since a final cannot be assigned in both the try and the catch.
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Loading without initializing, so resolving the handles runs none of the layer's
            // static setup.
            Class<?> tracker = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false,
                    EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(tracker, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(tracker, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(tracker, "count",
                    MethodType.methodType(int.class, Level.class, int.class));

            Class<?> gate = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(gate, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class,
                            Class.class, int.class));
            markUnused = lookup.findStatic(gate, "markUnused",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            unmark = lookup.findStatic(gate, "unmark", MethodType.methodType(void.class));
        } catch (Throwable failure) {
            // The message says the stock code runs, though handles resolved before the failure
            // still answer.
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                    + "vanilla_entity_walk_skip ({}); the gates of group mod_scan_presence_gates "
                    + "run the stock code", failure.toString());
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        MARK_UNUSED = markUnused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {
    }

    /** The layer's tracked index of a class name, or -1. */
    static int trackedIndex(String vanillaKey) {
        try {
            // The int cast gives invokeExact the handle's exact return type. A mismatched call
            // site throws WrongMethodTypeException, which the catch would turn into a silent -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(vanillaKey);
        } catch (Throwable failure) {
            return -1;
        }
    }

    /** Whether the level holds no entity of the index, or false without the layer. */
    static boolean none(Level level, int index) {
        try {
            // A negative index, meaning an untracked class, never reads as absent, so no gate
            // fires for it.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable failure) {
            return false;
        }
    }

    /** The entity count of the index, or -1 without the layer. */
    static int count(Level level, int index) {
        try {
            return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
        } catch (Throwable failure) {
            return -1;
        }
    }

    /** Arms the search skip with the index's emptiness, or false without the layer. */
    static boolean markEmpty(String group, Object source, Class<?> type, int index) {
        try {
            // The raw Class cast keeps the call site's parameter types equal to the handle's
            // method type.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(group, source, (Class) type, index);
        } catch (Throwable failure) {
            return false;
        }
    }

    /** Arms the search skip for an unused result, or false without the skip. */
    static boolean markUnused(String group, Object source, Class<?> type) {
        try {
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(group, source, (Class) type);
        } catch (Throwable failure) {
            return false;
        }
    }

    /**
     * Clears whatever markEmpty or markUnused armed. Failures are swallowed because callers run
     * this from finally blocks.
     */
    static void unmark() {
        try {
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (Throwable failure) {
            // best effort
        }
    }
}
