package bons.furious.patch.ironsspellbooks_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * The loose bridge to the entity class counts of vanilla_entity_class_count_layer (group crittersandcompanions_c2)
 * and the entity walks of vanilla_entity_walk_skip (group client_shake_gate).
 *
 * <p>All entry points are reached through {@code MethodHandle}s, so this class names neither of them directly. If
 * either is absent, or its method shape changed, every operation degrades to a no-op and the gates of this group
 * run the stock code.
 */
final class EntityPresenceLink {

  // Static bindings, resolved exactly once (findStatic throws when the method is absent, and the handle stays null)
  private static final MethodHandle TRACKED_INDEX;
  private static final MethodHandle NONE;
  private static final MethodHandle COUNT;
  private static final MethodHandle MARK_EMPTY;
  private static final MethodHandle UNMARK;

  static {
    MethodHandle trackedIndex = null;
    MethodHandle none = null;
    MethodHandle count = null;
    MethodHandle markEmpty = null;
    MethodHandle unmark = null;
    MethodHandles.Lookup lookup = MethodHandles.lookup();
    try {
      // Loaded without initialising, so resolving the handles runs no static code of that class.
      Class<?> counts =
          Class.forName(
              "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
              false,
              EntityPresenceLink.class.getClassLoader());
      trackedIndex =
          lookup.findStatic(
              counts, "trackedIndex", MethodType.methodType(int.class, String.class));
      none =
          lookup.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
      count = lookup.findStatic(counts, "count", MethodType.methodType(int.class, Level.class, int.class));
      // Lookups run in order: if this class or a later method is missing, the handles already
      // found stay bound. The count gates then work while markEmpty and unmark stay no-ops.
      Class<?> walks =
          Class.forName(
              "bons.furious.patch.client_shake_gate.EntityWalks",
              false,
              EntityPresenceLink.class.getClassLoader());
      markEmpty =
          lookup.findStatic(
              walks,
              "markEmpty",
              MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
      unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
    } catch (Throwable t) {
      LogManager.getLogger("Bons and Furious")
          .warn(
              "Bons and Furious: cannot reach vanilla_entity_class_count_layer / "
                  + "vanilla_entity_walk_skip ({}); the gates of group ironsspellbooks_coo49 run the stock code",
              t.toString());
    }
    TRACKED_INDEX = trackedIndex;
    NONE = none;
    COUNT = count;
    MARK_EMPTY = markEmpty;
    UNMARK = unmark;
  }

  private EntityPresenceLink() {}

  /** The index of an untracked class, and the answer when the library is unavailable. */
  static final int NONE_INDEX = -1;

  /** The index the layer maintains for the class name, {@link #NONE_INDEX} without that mod. */
  static int trackedIndex(final String className) {
    try {
      // invokeExact needs the exact declared shape, here (String)int. Changing the cast or the
      // argument type makes the call throw, and the catch then answers NONE_INDEX.
      return TRACKED_INDEX == null ? NONE_INDEX : (int) TRACKED_INDEX.invokeExact(className);
    } catch (Throwable t) {
      return NONE_INDEX;
    }
  }

  /**
   * True when the layer reports no entity of the class. Only asked for a tracked index ({@code >= 0}); false
   * otherwise and on any failure.
   */
  static boolean none(final Level level, final int index) {
    try {
      // The index is checked before the call, so -1 never reaches the layer.
      return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
    } catch (Throwable t) {
      return false;
    }
  }

  /** How many entities of the class the layer counts, {@code -1} when the count is unavailable. */
  static int count(final Level level, final int index) {
    try {
      // Both a missing handle and an untracked index give -1, so callers need only one check.
      return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
    } catch (Throwable t) {
      return -1;
    }
  }

  /**
   * Forwards to the entity walk skip's {@code markEmpty}. False when it is unavailable, the index is negative, or the
   * call fails.
   */
  static boolean markEmpty(
      final String group,
      final Object level,
      final Class<?> entityClass,
      final int trackedIndex) {
    try {
      // level stays typed Object to match the handle's Object parameter exactly. A narrower
      // static type would fail at invokeExact.
      return MARK_EMPTY != null
          && trackedIndex >= 0
          && (boolean) MARK_EMPTY.invokeExact(group, level, entityClass, trackedIndex);
    } catch (Throwable t) {
      return false;
    }
  }

  /** Forwards to the entity walk skip's {@code unmark}; does nothing when it is unavailable. */
  static void unmark() {
    try {
      if (UNMARK != null) {
        // Failures are swallowed, so a missing or failing unmark never reaches the caller.
        UNMARK.invokeExact();
      }
    } catch (Throwable t) {
      // ignored: nothing to undo here
    }
  }
}
