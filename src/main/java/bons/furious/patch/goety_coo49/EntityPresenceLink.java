package bons.furious.patch.goety_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.ref.WeakReference;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;

/**
 * Reaches the entity class-count layer ({@code EntityClassCounts}) and the entity walk skip
 * ({@code EntityWalks}) through method handles resolved once. Every handle that cannot be
 * resolved leaves its method answering "nothing known": -1 for indices and counts, {@code false}
 * for the tests and marks.
 */
final class EntityPresenceLink {
	private static final MethodHandle TRACKED_INDEX, NONE, COUNT, MARK_EMPTY, MARK_UNUSED, UNMARK;
	private static final MethodHandle LEVEL_COUNTS;
	private static final Last NOTHING_YET;
	private static Last last;
	static {
		MethodHandle ti = null, none = null, count = null, em = null, mu = null, un = null;
		MethodHandle lc = null;
		MethodHandles.Lookup lu = MethodHandles.lookup();
		ClassLoader loader = EntityPresenceLink.class.getClassLoader();
		// Handles found before a failure keep their values, so the counts can work while the walk
		// skip is missing.
		try {
			// With initialize false the classes are only looked up here. Their static setup runs
			// when a handle is first invoked.
			Class<?> c2 = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts", false, loader);
			ti = lu.findStatic(c2, "trackedIndex", MethodType.methodType(int.class, String.class));
			none = lu.findStatic(c2, "none", MethodType.methodType(boolean.class, Level.class, int.class));
			count = lu.findStatic(c2, "count", MethodType.methodType(int.class, Level.class, int.class));
			Class<?> skip = Class.forName("bons.furious.patch.client_shake_gate.EntityWalks", false, loader);
			em = lu.findStatic(skip, "markEmpty", MethodType.methodType(boolean.class, String.class, Object.class, Class.class, int.class));
			mu = lu.findStatic(skip, "markUnused", MethodType.methodType(boolean.class, String.class, Object.class, Class.class));
			un = lu.findStatic(skip, "unmark", MethodType.methodType(void.class));
		} catch (Throwable t) {
			LogManager.getLogger("Bons and Furious").warn("Bons and Furious: cannot reach vanilla_entity_class_count_layer / vanilla_entity_walk_skip ({}); the gates of group goety_coo49 run the stock code", t.toString());
		}
		// A level's whole class-count array, read through its count storage in one call.
		try {
			Class<?> cl = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts$CountedLevel", false, loader);
			Class<?> storage = Class.forName("bons.furious.patch.crittersandcompanions_c2.EntityClassCounts$Storage", false, loader);
			// The two getters are chained, and the parameter is widened to Object so held can pass
			// any level. A level of another type throws on invoke and counts as unreadable.
			lc = MethodHandles.filterReturnValue(lu.findVirtual(cl, "bons$classCountStorage", MethodType.methodType(storage)),
				lu.findVirtual(storage, "bons$classCounts", MethodType.methodType(int[].class)))
				.asType(MethodType.methodType(int[].class, Object.class));
		} catch (Throwable ignored) { }
		TRACKED_INDEX = ti;
		NONE = none;
		COUNT = count;
		MARK_EMPTY = em;
		MARK_UNUSED = mu;
		UNMARK = un;
		LEVEL_COUNTS = lc;
		// A cleared reference reads as null, so asking for a null level before any refill matches
		// it and yields no counts.
		NOTHING_YET = new Last(new WeakReference<>(null), null);
		last = NOTHING_YET;
	}

	private EntityPresenceLink() { }

	/** The tracked index of the class named {@code name}, -1 when unavailable. */
	static int trackedIndex(String name) {
		try {
			// invokeExact needs the call's static types to match the handle type exactly, hence
			// the casts. A mismatch throws, and the method returns -1.
			return TRACKED_INDEX == null ? -1 : (int) TRACKED_INDEX.invokeExact(name);
		} catch (Throwable ignored) {
			return -1;
		}
	}

	/** Whether the counts say {@code level} holds no entity of class {@code index}; false when unavailable. */
	static boolean none(Level level, int index) {
		try {
			return NONE != null && index >= 0 && (boolean) NONE.invokeExact(level, index);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/** The count of class {@code index} in {@code level}, -1 when unavailable. */
	static int count(Level level, int index) {
		try {
			return COUNT == null || index < 0 ? -1 : (int) COUNT.invokeExact(level, index);
		} catch (Throwable ignored) {
			return -1;
		}
	}

	// One-entry memo of the last level's count array; the level is held weakly.
	private record Last(WeakReference<Object> level, int[] counts) { }

	/** Whether the count array of {@code level} has a non-zero slot {@code index}. */
	static boolean held(Object level, int index) {
		if (index < 0)
			return false;
		Last last = EntityPresenceLink.last;
		// The memo is hit only for the same level object; any other level replaces it. The weak
		// reference lets an unloaded level be collected.
		int[] counts = last.level.get() == level ? last.counts : refill(level);
		// An index past the array's end reads as absent.
		return counts != null && index < counts.length && counts[index] != 0;
	}

	// Reads the count array of a level and remembers it with the level.
	private static int[] refill(Object level) {
		int[] counts = null;
		if (LEVEL_COUNTS != null && level != null) {
			try {
				counts = (int[]) LEVEL_COUNTS.invokeExact(level);
			} catch (Throwable ignored) {
				counts = null;
			}
		}
		// A null result is remembered too, so that level is not read again until another level is
		// asked.
		last = new Last(new WeakReference<>(level), counts);
		return counts;
	}

	/** Arms the walk skip for class {@code index}; false when it was not armed. */
	static boolean markEmpty(String method, Object target, Class<?> owner, int index) {
		try {
			return MARK_EMPTY != null && index >= 0 && (boolean) MARK_EMPTY.invokeExact(method, target, owner, index);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/** Arms the walk skip without a class index; false when it was not armed. */
	static boolean markUnused(String method, Object target, Class<?> owner) {
		try {
			return MARK_UNUSED != null && (boolean) MARK_UNUSED.invokeExact(method, target, owner);
		} catch (Throwable ignored) {
			return false;
		}
	}

	/** Disarms the walk skip. */
	static void unmark() {
		try {
			if (UNMARK != null)
				UNMARK.invokeExact();
		} catch (Throwable ignored) { }
	}
}
