/*
 * Resolves static method handles into two optional classes once, at class initialization, and
 * wraps each handle in a method with a fixed fallback: -1 for indexes and counts, false for
 * boolean answers, and no action for unmark. A caller first gets a tracked index from
 * trackedIndex, then passes it to none, count or markEmpty; a negative index short-circuits every
 * one of these before any handle is invoked. A true result from markEmpty is paired by callers
 * with a later unmark call. Because handles are resolved in sequence, a lookup failure leaves the
 * handles found before it usable and the later ones null.
 */
package bons.furious.patch.goal_presence_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflected bridge to the entity class count layer (EntityClassCounts) and
 * the entity walk board (EntityWalks). group goal_presence_gates builds
 * without them on the classpath; when they are absent or cannot be reached,
 * every call gives the answer that lets the stock code run.
 *
 * <p>markEmpty marks a level's empty class index on the EntityWalks board
 * for the duration of one original call, and unmark clears it again.
 */
final class EntityPresenceLink {

    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // Locals let each final field be assigned exactly once after the try, whether or not a
        // lookup threw.
        MethodHandle tracked = null, none = null, count = null, markEmpty = null,
                markUnused = null, unmark = null;
        var lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initializer; only the found
            // methods are invoked.
            var counts = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, EntityPresenceLink.class.getClassLoader());
            // The method types here must match the target signatures exactly, because every
            // wrapper below calls through invokeExact.
            tracked = lookup.findStatic(counts, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(counts, "count",
                    MethodType.methodType(int.class, Level.class, int.class));
            var walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(walks, "markEmpty", MethodType.methodType(
                    boolean.class, String.class, Object.class, Class.class, int.class));
            markUnused = lookup.findStatic(walks, "markUnused", MethodType.methodType(
                    boolean.class, String.class, Object.class, Class.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable additionalGateUnavailable) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                    + "vanilla_entity_walk_skip ({}); the gates of group "
                    + "goal_presence_gates run the stock code",
                    additionalGateUnavailable.toString());
        }
        TRACKED_INDEX = tracked;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        MARK_UNUSED = markUnused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    static int trackedIndex(String className) {
        try {
            // invokeExact needs the int cast and the String argument type to match the handle; any
            // mismatch or thrown error lands in the catch and gives -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
        } catch (Throwable lookupNeverFails) {
            return -1;
        }
    }

    static boolean none(Level level, int trackedIndex) {
        try {
            // False means emptiness could not be confirmed, so callers run the stock code; an
            // index of -1 never reaches the layer.
            return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
        } catch (Throwable answerNeverReached) {
            return false;
        }
    }

    /** the instance count, -1 when the layer cannot be reached or the index is not tracked. */
    static int count(Level level, int trackedIndex) {
        try {
            // For example, an untracked class gives index -1, so this returns -1 without invoking
            // the layer.
            return COUNT != null && trackedIndex >= 0
                    ? (int) COUNT.invokeExact(level, trackedIndex) : -1;
        } catch (Throwable answerNeverReached) {
            return -1;
        }
    }

    static boolean markEmpty(String triggerName, Object level, Class<?> watched, int trackedIndex) {
        try {
            // The level is passed as Object to match the handle's Object parameter, which
            // invokeExact requires.
            return MARK_EMPTY != null && trackedIndex >= 0
                    && (boolean) MARK_EMPTY.invokeExact(
                            triggerName, level, watched, trackedIndex);
        } catch (Throwable lookupNeverFails) {
            return false;
        }
    }

    static boolean markUnused(String triggerName, Object callerKey, Class<?> walkGoalClass) {
        try {
            // Unlike markEmpty, no index guard applies; only the handle's presence is checked.
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(
                    triggerName, callerKey, walkGoalClass);
        } catch (Throwable lookupNeverFails) {
            return false;
        }
    }

    static void unmark() {
        try {
            // With no handle there is no mark to clear.
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable neverThrows) {
        }
    }
}
