package bons.furious.patch.enigmaticlegacy_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class counts and the entity walk gates of other groups
 * through method handles; when they cannot be reached, the calls here answer
 * so that the stock code runs.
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

		final MethodHandles.Lookup lookup = MethodHandles.lookup();

		try {
			final Class<?> counts = Class.forName(
					"bons.furious.patch.crittersandcompanions_c2.EntityClassCounts",
					false, EntityPresenceLink.class.getClassLoader());

			trackedIndex = lookup.findStatic(counts, "trackedIndex",
					MethodType.methodType(int.class, String.class));
			none = lookup.findStatic(counts, "none", MethodType.methodType(boolean.class, Level.class, int.class));
			count = lookup.findStatic(counts, "count", MethodType.methodType(int.class, Level.class, int.class));

			final Class<?> walks = Class.forName(
					"bons.furious.patch.client_shake_gate.EntityWalks",
					false, EntityPresenceLink.class.getClassLoader());

			markEmpty = lookup.findStatic(walks, "markEmpty",
					MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
			markUnused = lookup.findStatic(walks, "markUnused",
					MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
			unmark = lookup.findStatic(walks, "unmark", MethodType.methodType(void.class));
		} catch (final Throwable t) {
			LogManager.getLogger("Bons and Furious").warn(
					"Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); "
							+ "the gates of group enigmaticlegacy_coo49 run the stock code",
					t.toString());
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

	static int trackedIndex(final String type) {
		try {
			return TRACKED_INDEX == null ? -1 : (int) EntityPresenceLink.TRACKED_INDEX.invokeExact(type);
		} catch (final Throwable t) {
			return -1;
		}
	}

	static boolean none(final Level level, final int index) {
		try {
			return EntityPresenceLink.NONE != null && index >= 0
					&& (boolean) EntityPresenceLink.NONE.invokeExact(level, index);
		} catch (final Throwable t) {
			return false;
		}
	}

	static int count(final Level level, final int index) {
		try {
			return EntityPresenceLink.COUNT != null && index >= 0 ? (int) EntityPresenceLink.COUNT.invokeExact(level, index) : -1;
		} catch (final Throwable t) {
			return -1;
		}
	}

	static boolean markEmpty(final String scope, final Object owner, final Class<?> loop, final int index) {
		try {
			return EntityPresenceLink.MARK_EMPTY != null && index >= 0
					&& (boolean) EntityPresenceLink.MARK_EMPTY.invokeExact(scope, owner, loop, index);
		} catch (final Throwable t) {
			return false;
		}
	}

	static boolean markUnused(final String scope, final Object owner, final Class<?> loop) {
		try {
			return EntityPresenceLink.MARK_UNUSED != null
					&& (boolean) EntityPresenceLink.MARK_UNUSED.invokeExact(scope, owner, loop);
		} catch (final Throwable t) {
			return false;
		}
	}

	static void unmark() {
		try {
			if (EntityPresenceLink.UNMARK != null)
				EntityPresenceLink.UNMARK.invokeExact();
		} catch (final Throwable t) {
		}
	}
}
