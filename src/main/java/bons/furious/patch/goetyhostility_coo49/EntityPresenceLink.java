package bons.furious.patch.goetyhostility_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective bridge to the entity class counts and entity walk marks of other switch groups.
 * When those classes cannot be reached every call answers as if nothing were known, so the
 * stock code runs.
 */
final class EntityPresenceLink
{
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle COUNT;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle MARK_UNUSED;
    private static final MethodHandle UNMARK;

    static {
        // A lookup that fails part way leaves the handles found before it set and the later ones
        // null. Each method checks only its own handle.
        MethodHandle trackedIndex = null, none = null, count = null;
        MethodHandle markEmpty = null, markUnused = null, unmark = null;
        var lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initialiser.
            var counts = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(counts, "trackedIndex", MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(counts, "count", MethodType.methodType(int.class, Level.class, int.class));
            var walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            markUnused = lookup.findStatic(walks, "markUnused",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (Throwable e) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach {} / {} ({}); the switches of group {} run the stock code",
                    "vanilla_entity_class_count_layer", "vanilla_entity_walk_skip", e.toString(),
                    "goetyhostility_coo49");
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        MARK_UNUSED = markUnused;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    static int trackedIndex(String name)
    {
        try {
            // invokeExact needs the cast to match the handle's int return type exactly. A mismatch
            // or any other throw reads as -1, which means untracked.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (Throwable e) {
            return -1;
        }
    }

    static boolean none(Level level, int index)
    {
        try {
            // A negative index or any failure answers false ("maybe present"), so the stock scan
            // runs.
            return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
        } catch (Throwable e) {
            return false;
        }
    }

    static int count(Level level, int index)
    {
        try {
            // -1 means the count is unknown; it never means zero.
            return COUNT != null && index >= 0 ? (int) COUNT.invokeExact(level, index) : -1;
        } catch (Throwable e) {
            return -1;
        }
    }

    static boolean markEmpty(String key, Object level, Class<?> type, int index)
    {
        try {
            // A negative index never marks.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(key, level, type, index);
        } catch (Throwable e) {
            return false;
        }
    }

    static boolean markUnused(String key, Object level, Class<?> type)
    {
        try {
            return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(key, level, type);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * This clears what markEmpty or markUnused set. Without the handle there is nothing to clear.
     */
    static void unmark()
    {
        try {
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (Throwable e) {
            // Nothing was marked that could be left behind.
        }
    }
}
