/*
 * Resolves four static methods of two other classes into method handles once, at class load, and
 * wraps each in a method that never throws. When a handle is null or its call fails, trackedIndex
 * gives -1, none and markEmpty give false, and unmark does nothing. none and markEmpty also refuse
 * a negative index, so a -1 from trackedIndex simply means no. If one lookup fails, the handles
 * found before it stay set and the later ones stay null.
 */
package bons.furious.patch.witherreincarnated_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reflective access to the layer of vanilla_entity_class_count_layer
 * ({@code EntityClassCounts}) and the gate vanilla_entity_walk_skip
 * ({@code EntityWalks}). Every target is resolved through method handles; an
 * absent target yields index -1 / false / no marking, so the callers run the
 * stock code.
 */
final class EntityPresenceLink {

	private static final MethodHandle TRACKED_INDEX;

	private static final MethodHandle NONE;

	private static final MethodHandle MARK_EMPTY;

	private static final MethodHandle UNMARK;

	static {
		// Locals gather the handles so each final field is assigned exactly once after the try,
		// whichever lookup fails.
		MethodHandle trackedIndexHandle = null;
		MethodHandle noneHandle = null;
		MethodHandle markEmptyHandle = null;
		MethodHandle unmarkHandle = null;
		MethodHandles.Lookup lookup = MethodHandles.lookup();

		try {
			// False tells Class.forName to load the class without running its static initializer.
			Class<?> entityCounts = Class.forName(
					"bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, EntityPresenceLink.class.getClassLoader());
			trackedIndexHandle = lookup.findStatic(entityCounts, "trackedIndex", MethodType.methodType(int.class, String.class));
			noneHandle = lookup.findStatic(entityCounts, "none", MethodType.methodType(boolean.class, Level.class, int.class));

			Class<?> entityWalks = Class.forName(
					"bons.furious.patch.client_shake_gate.EntityWalks", false, EntityPresenceLink.class.getClassLoader());
			markEmptyHandle = lookup.findStatic(entityWalks, "markEmpty",
					MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
			unmarkHandle = lookup.findStatic(entityWalks, "unmark", MethodType.methodType(void.class));
		} catch (Throwable throwable) {
			LogManager.getLogger("Bons and Furious").warn(
					"Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates of group witherreincarnated_coo49 run the stock code",
					throwable.toString());
		}

		TRACKED_INDEX = trackedIndexHandle;
		NONE = noneHandle;
		MARK_EMPTY = markEmptyHandle;
		UNMARK = unmarkHandle;
	}

	private EntityPresenceLink() {}

	static int trackedIndex(String className) {
		try {
			// invokeExact needs the call's types to match the handle's type exactly, so the result
			// is cast to int.
			return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(className);
		} catch (Throwable throwable) {
			return -1;
		}
	}

	static boolean none(Level level, int trackedIndex) {
		try {
			return NONE != null && trackedIndex >= 0 && (boolean) NONE.invokeExact(level, trackedIndex);
		} catch (Throwable throwable) {
			return false;
		}
	}

	static boolean markEmpty(String installTag, Object level, Class<?> entityBaseClass, int trackedIndex) {
		try {
			// The raw Class cast gives the argument the static type Class, which invokeExact needs
			// to match the handle's parameter type.
			return MARK_EMPTY != null && trackedIndex >= 0
					&& (boolean) MARK_EMPTY.invokeExact(installTag, level, (Class) entityBaseClass, trackedIndex);
		} catch (Throwable throwable) {
			return false;
		}
	}

	static void unmark() {
		try {
			if (UNMARK != null) {
				UNMARK.invokeExact();
			}
		} catch (Throwable throwable) {
		}
	}
}
