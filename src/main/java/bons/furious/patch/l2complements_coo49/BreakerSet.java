package bons.furious.patch.l2complements_coo49;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Replaces L2 Complements' set of chain-digging players with a {@link SnapshotSet}, which can be
 * read and iterated from the client thread while it changes.
 */
public final class BreakerSet {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsBreakerSetConcurrent", "true"));

	private BreakerSet() {
	}

	/** A snapshot set holding the members of {@code current}, if any. */
	@SuppressWarnings("unused")
	public static <T> Set<T> replace(Set<T> current) {
		// The current members are copied into a new set, and the line is logged on every call.
		Set<T> set = newSet();
		if (current != null) set.addAll(current);
		LOGGER.info("Bons and Furious: l2complements_breaker_set_concurrent applies " +
			"(L2 Complements' chain-digging player set is safe to read from the client thread)");
		return set;
	}

	/** An empty snapshot set. */
	public static <T> Set<T> newSet() {
		return new SnapshotSet<>();
	}

	/**
	 * A set backed by an array that every change replaces, so reads and iteration work on a
	 * stable snapshot. The array is published through a VarHandle with release/acquire order.
	 */
	public static final class SnapshotSet<E> extends AbstractSet<E> {
		/**
		 * Published arrays are never written again, so one empty array serves every set.
		 */
		private static final Object[] EMPTY = new Object[0];
		private static final VarHandle ITEMS;

		static {
			try {
				ITEMS = MethodHandles.lookup().findVarHandle(SnapshotSet.class, "items",
					Object[].class);
			} catch (ReflectiveOperationException e) {
				throw new ExceptionInInitializerError(e);
			}
		}

		private Object[] items = EMPTY;

		private Object[] snapshot() {
			return (Object[]) ITEMS.getAcquire(this);
		}

		@Override
		public boolean contains(Object o) {
			for (var i : snapshot()) {
				if (Objects.equals(i, o)) return true;
			}
			return false;
		}

		@Override
		public boolean add(E e) {
			var old = snapshot();
			for (var i : old) {
				if (Objects.equals(i, e)) return false;
			}
			// Every change copies the whole array, which is linear in the size, while readers keep
			// whatever array they already hold.
			var next = Arrays.copyOf(old, old.length + 1);
			next[old.length] = e;
			// Release, so a reader that sees the new array also sees its contents.
			ITEMS.setRelease(this, next);
			return true;
		}

		@Override
		public boolean remove(Object o) {
			var old = snapshot();
			for (int i = 0; i < old.length; i++) {
				if (!Objects.equals(old[i], o)) continue;
				// Removing the only member reuses the shared empty array.
				var next = old.length == 1 ? EMPTY : new Object[old.length - 1];
				System.arraycopy(old, 0, next, 0, i);
				// For example, with length 4 and i = 1, elements 2..3 move to 1..2, copying 4 - 1
				// - 1 = 2 elements.
				System.arraycopy(old, i + 1, next, i, old.length - i - 1);
				ITEMS.setRelease(this, next);
				return true;
			}
			return false;
		}

		@Override
		public void clear() {
			ITEMS.setRelease(this, EMPTY);
		}

		@Override
		public int size() {
			return snapshot().length;
		}

		@Override
		public Iterator<E> iterator() {
			// The iterator walks the array taken here, so later changes are not seen and no
			// ConcurrentModificationException is thrown.
			var a = snapshot();
			return new Iterator<>() {
				private int i;

				@Override
				public boolean hasNext() {
					return i < a.length;
				}

				@SuppressWarnings("unchecked")
				@Override
				public E next() {
					if (i >= a.length) throw new NoSuchElementException();
					return (E) a[i++];
				}

				@Override
				public void remove() {
					if (i == 0) throw new IllegalStateException();
					// This removes the last returned element from the live set by equality. The
					// iterator's snapshot still holds it.
					SnapshotSet.this.remove(a[i - 1]);
				}
			};
		}
	}
}
