package bons.furious.patch.legendaryspellbooks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * The pack's answers about tracked entity classes, looked up once by reflection and invoked per test.
 * The first three come from {@code EntityClassCounts}, the last two from {@code EntityWalks}; if either
 * cannot be reached, the handles stay {@code null} and the LS gates run the stock code.
 */
final class EntityPresenceLink {

    /** {@code EntityClassCounts.trackedIndex(String)}. */
    private static final MethodHandle TRACKED_INDEX;

    /** {@code EntityClassCounts.none(Level, int)}. */
    private static final MethodHandle NONE;

    /** {@code EntityClassCounts.count(Level, int)}. */
    private static final MethodHandle COUNT;

    /** {@code EntityWalks.markEmpty(String, Object, Class, int)}. */
    private static final MethodHandle MARK_EMPTY;

    /** {@code EntityWalks.unmark()}. */
    private static final MethodHandle UNMARK;

    static {
        // Locals let each final field be assigned exactly once after the try, whatever fails. A
        // handle found before a failure keeps its value, and only the later ones stay null.
        MethodHandle trackedIndex = null;
        MethodHandle none = null;
        MethodHandle count = null;
        MethodHandle markEmpty = null;
        MethodHandle unmark = null;
        final MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // initialize=false loads the class without running its static initializer here.
            final Class<?> counts = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
                    false, EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(counts, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            count = lookup.findStatic(counts, "count",
                    MethodType.methodType(int.class, Level.class, int.class));
            final Class<?> walks = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks",
                    false, EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(walks, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
            unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
        } catch (final Throwable problem) {
            LogManager.getLogger("Bons and Furious").warn(
                    "Bons and Furious: cannot reach vanilla_entity_class_count_layer /"
                            + " vanilla_entity_walk_skip ({}); the gates of group "
                            + "{} run the stock code",
                    problem.toString(), "legendaryspellbooks_coo49");
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        COUNT = count;
        MARK_EMPTY = markEmpty;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {}

    /** The tracked slot of this class, or {@code -1} when unavailable. */
    static int trackedIndex(String name) {
        try {
            // invokeExact needs the exact call type, which here is (String)int. A mismatched cast
            // throws, and that is caught as -1.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
        } catch (final Throwable ignored) {
            return -1;
        }
    }

    /** Whether the tracked slot holds no entity; {@code false} when unknown. */
    static boolean none(Level level, int slot) {
        try {
            // slot < 0 short-circuits before the handle is invoked, so -1 from trackedIndex always
            // gives false.
            return NONE != null && slot >= 0 && (boolean) NONE.invokeExact(level, slot);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /** The tracked count, or {@code -1} when unknown. */
    static int count(Level level, int slot) {
        try {
            // A null handle or a negative slot gives -1 without invoking.
            return COUNT == null || slot < 0 ? -1 : (int) COUNT.invokeExact(level, slot);
        } catch (final Throwable ignored) {
            return -1;
        }
    }

    /** Forwards to {@code EntityWalks.markEmpty}; {@code false} when unavailable. */
    static boolean markEmpty(String patch, Object level, Class<?> type, int slot) {
        try {
            // The argument types must match (String, Object, Class, int)boolean exactly for
            // invokeExact.
            return MARK_EMPTY != null && slot >= 0
                    && (boolean) MARK_EMPTY.invokeExact(patch, level, type, slot);
        } catch (final Throwable ignored) {
            return false;
        }
    }

    /** Forwards to {@code EntityWalks.unmark}, if available. */
    static void unmark() {
        try {
            // With a null handle this does nothing. A failing call is swallowed.
            if (UNMARK != null) {
                UNMARK.invokeExact();
            }
        } catch (final Throwable ignored) {
            // ignored
        }
    }
}
