package bons.furious.patch.zeta_lean;

import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.slf4j.Logger;

/**
 * Walks Zeta's structure function set through a cached array copy, rebuilt when the set,
 * its size or the epoch changes.
 */
public final class StructureFunctions {

	private static final Logger LOGGER = LogUtils.getLogger();

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.zetaStructureFunctionArray", "true"));

	// bumped to invalidate the snapshot
	private static volatile int epoch;

	// keyed by the source set, its size and the epoch
	private record Snapshot(Set<?> set, int size, int epoch, Object[] items) {}

	private static volatile Snapshot snapshot;
	private static volatile boolean announced;

	private StructureFunctions() {}

	/**
	 * This is synchronized so that concurrent bumps are not lost. Readers see the volatile value
	 * without the lock.
	 */
	public static synchronized void bump() {
		epoch++;
	}

	/**
	 * Returns an iterator over an array copy of {@code set}, or the set's own iterator when disabled.
	 */
	public static Iterator<?> iterator(Set<?> set) {
		if (!enabled)
			return set.iterator();

		var snapshot = StructureFunctions.snapshot;
		int epoch = StructureFunctions.epoch;
		// A change that keeps the same set and size is picked up only after bump().
		if (snapshot == null || snapshot.set() != set || snapshot.size() != set.size() || snapshot.epoch() != epoch) {
			// Concurrent callers may each build a copy, and the last write wins.
			snapshot = new Snapshot(set, set.size(), epoch, set.toArray());
			StructureFunctions.snapshot = snapshot;
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: zeta_structure_function_array applies (Zeta's structure block "
						+ "replacement walks an array copy of its {} function(s))", snapshot.items().length);
			}
		}

		// The iterator walks a fixed array, so changes to the set during the walk do not affect
		// it. remove is not supported.
		return new ArrayIt(snapshot.items());
	}

	private static final class ArrayIt implements Iterator<Object> {

		private final Object[] items;
		private int next;

		ArrayIt(Object[] items) {
			this.items = items;
		}

		@Override
		public boolean hasNext() {
			return next < items.length;
		}

		@Override
		public Object next() {
			if (next >= items.length)
				throw new NoSuchElementException();
			return items[next++];
		}
	}
}
