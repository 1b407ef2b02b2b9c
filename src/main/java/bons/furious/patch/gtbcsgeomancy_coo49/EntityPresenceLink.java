/*
 * Looks up four static methods of two other patch classes by name once, when this class
 * initializes, and exposes them through wrappers that turn a missing handle or any thrown error
 * into a neutral answer. trackedIndex gives the index that none and markEmpty take. A caller that
 * gets true from markEmpty calls unmark after its search, and the wrappers keep no state of their
 * own between those two calls.
 */
package bons.furious.patch.gtbcsgeomancy_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Binds the entity class count layer and the entity walk skip through method
 * handles, so {@link GeomancyGates} needs no compile-time link to them. If either
 * provider cannot be reached the handles stay null, {@link #none} and
 * {@link #markEmpty} never answer true and the gated code runs stock.
 */
final class EntityPresenceLink {
    private static final MethodHandle TRACKED_INDEX;
    private static final MethodHandle NONE;
    private static final MethodHandle MARK_EMPTY;
    private static final MethodHandle UNMARK;

    static {
        // Locals gather the handles so each static final field is assigned exactly once after the
        // try, whichever step fails.
        MethodHandle trackedIndex = null;
        MethodHandle none = null;
        MethodHandle markEmpty = null;
        MethodHandle unmark = null;
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        try {
            // Passing false loads the class without running its static initializer; a missing
            // class throws here and skips every later lookup.
            Class<?> counts = Class.forName(
                    "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false,
                    EntityPresenceLink.class.getClassLoader());
            trackedIndex = lookup.findStatic(counts, "trackedIndex",
                    MethodType.methodType(int.class, String.class));
            none = lookup.findStatic(counts, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
            Class<?> gate = Class.forName(
                    "bons.furious.patch.client_shake_gate.EntityWalks", false,
                    EntityPresenceLink.class.getClassLoader());
            markEmpty = lookup.findStatic(gate, "markEmpty",
                    MethodType.methodType(boolean.class, String.class, Object.class,
                            Class.class, int.class));
            unmark = lookup.findStatic(gate, "unmark", MethodType.methodType(void.class));
        } catch (Throwable t) {
            org.apache.logging.log4j.LogManager.getLogger("Bons and Furious")
                    .warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                            + "vanilla_entity_walk_skip ({}); the gates of group gtbcsgeomancy_coo49 run the stock code",
                            t.toString());
        }
        TRACKED_INDEX = trackedIndex;
        NONE = none;
        MARK_EMPTY = markEmpty;
        UNMARK = unmark;
    }

    private EntityPresenceLink() {
    }

    static int trackedIndex(String fqn) {
        try {
            // invokeExact needs the exact call type int(String), hence the cast; -1 means no
            // tracked index.
            return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(fqn);
        } catch (Throwable t) {
            return -1;
        }
    }

    static boolean none(Level level, int idx) {
        try {
            // A negative index short-circuits before the handle is invoked, so the -1 from
            // trackedIndex always answers false.
            return NONE != null && idx >= 0 && (boolean) NONE.invokeExact(level, idx);
        } catch (Throwable t) {
            return false;
        }
    }

    static boolean markEmpty(String group, Object level, Class<?> baseClass, int index) {
        try {
            // The level is passed as Object to match the looked-up method type exactly.
            return MARK_EMPTY != null && index >= 0
                    && (boolean) MARK_EMPTY.invokeExact(group, level, baseClass, index);
        } catch (Throwable t) {
            return false;
        }
    }

    static void unmark() {
        try {
            // Failures are swallowed, so callers can run this in a finally block without replacing
            // their own result or exception.
            if (UNMARK != null) UNMARK.invokeExact();
        } catch (Throwable ignored) {
        }
    }
}
