/*
 * Binds static method handles once, at class initialisation, to EntityClassCounts and EntityWalks,
 * which are loaded by name through this class's loader. If a lookup fails, the catch logs one
 * warning; handles bound before the failure stay set, and the rest stay null. Each wrapper checks
 * its handle for null and catches any Throwable, so callers get -1, false or nothing instead of an
 * error. BrutalityProximity reads that -1 or false as "maybe present" and runs the original walk.
 */
package bons.furious.patch.brutality_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class count layer and the entity walk marks of other patch groups through
 * method handles; each call answers its stock fallback when they cannot be reached.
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

    MethodHandles.Lookup lookup = MethodHandles.lookup();
    try {
      // Passing false loads the class without running its static initialiser here.
      Class<?> counts = Class.forName(
          "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false,
          EntityPresenceLink.class.getClassLoader());
      // invokeExact in the wrappers needs these exact types: the (int) and (boolean) casts and the
      // argument types must match each MethodType, or the call throws, and the wrapper turns that
      // into its fallback.
      trackedIndex = lookup.findStatic(counts, "trackedIndex",
          MethodType.methodType(int.class, String.class));
      none = lookup.findStatic(counts, "none",
          MethodType.methodType(boolean.class, Level.class, int.class));
      count = lookup.findStatic(counts, "count",
          MethodType.methodType(int.class, Level.class, int.class));
      Class<?> walks = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false,
          EntityPresenceLink.class.getClassLoader());
      markEmpty = lookup.findStatic(walks, "markEmpty",
          MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
      markUnused = lookup.findStatic(walks, "markUnused",
          MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
      unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
    } catch (Throwable throwable) {
      LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach"
          + " vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates"
          + " of group brutality_coo49 run the stock code", throwable.toString());
    }
    // The finals are assigned only from the locals, so each is set exactly once whether or not the
    // try failed.
    TRACKED_INDEX = trackedIndex;
    NONE = none;
    COUNT = count;
    MARK_EMPTY = markEmpty;
    MARK_UNUSED = markUnused;
    UNMARK = unmark;
  }

  private EntityPresenceLink() {}

  /** The layer's slot of the class, -1 when it is not tracked. */
  static int trackedIndex(String className) {
    try {
      // With the layer missing, trackedIndex("...BlackHole") gives -1, which none() and count()
      // then treat as untracked.
      return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
    } catch (Throwable throwable) {
      return -1;
    }
  }

  /** True when the layer counts zero instances; false on any trouble and on untracked slots. */
  static boolean none(Level level, int trackedIndex) {
    try {
      // A negative slot short-circuits before the invoke, so -1 answers false and the gate keeps
      // the stock walk.
      return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
    } catch (Throwable throwable) {
      return false;
    }
  }

  /** The layer's live count of the class, -1 on trouble. */
  static int count(Level level, int trackedIndex) {
    try {
      // A count of 3 passes through unchanged; a null handle or slot -1 gives -1, which playerWalk
      // treats as disagreement.
      return COUNT != null && trackedIndex >= 0
          ? (int) COUNT.invokeExact(level, trackedIndex) : -1;
    } catch (Throwable throwable) {
      return -1;
    }
  }

  static boolean markEmpty(String key, Object level, Class<?> base, int trackedIndex) {
    try {
      // Same fallback as none(): false for a missing handle, a negative slot or a thrown call.
      return MARK_EMPTY != null && trackedIndex >= 0
          && (boolean) MARK_EMPTY.invokeExact(key, level, base, trackedIndex);
    } catch (Throwable throwable) {
      return false;
    }
  }

  static boolean markUnused(String key, Object level, Class<?> base) {
    try {
      // Takes no slot, so only a missing handle or a thrown call gives false.
      return MARK_UNUSED != null
          && (boolean) MARK_UNUSED.invokeExact(key, level, base);
    } catch (Throwable throwable) {
      return false;
    }
  }

  /**
   * Does nothing when the handle is null and swallows every Throwable.
   */
  static void unmark() {
    try {
      if (UNMARK != null) {
        UNMARK.invokeExact();
      }
    } catch (Throwable throwable) {
      // ignored: unmarking is best effort
    }
  }
}
