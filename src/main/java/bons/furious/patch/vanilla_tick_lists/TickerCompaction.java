package bons.furious.patch.vanilla_tick_lists;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public final class TickerCompaction {
	private static final Logger LOGGER = LogUtils.getLogger();
	/**
	 * Compaction stays on unless the property is exactly "false", in any letter case.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.blockEntityTickerCompaction", "true"));

	public static final AtomicLong FALLBACKS = new AtomicLong();
	private static volatile boolean announced;

	private TickerCompaction() {}

	/**
	 * One walk's removals: opened by {@link #start(List)}, filled through
	 * {@link #remove(Iterator)}, closed by {@link #finish()}. Holds strong
	 * references to the removed tickers until the cut and no ThreadLocal.
	 */
	public static final class Marks {
		private List<Object> list;
		private Iterator<?> walk;
		private int count;
		/**
		 * Parallel arrays: entry i holds the position and the element of the i-th deferred
		 * removal. Both grow together by doubling.
		 */
		private int[] positions = new int[16];
		private Object[] tickers = new Object[16];

		/**
		 * Opens a walk and returns the list's iterator. When compaction is off
		 * or the list isn't a plain ArrayList, returns a plain iterator and
		 * `remove` stays the iterator's own remove.
		 */
		@SuppressWarnings("unchecked")
		public <T> Iterator<T> start(List<T> tickers) {
			// A previous walk that was never finished is cut first.
			if (this.count > 0) {
				this.finish();
			}
			// Only the exact ArrayList class is compacted. Subclasses get the plain iterator.
			if (!enabled || tickers == null || tickers.getClass() != ArrayList.class) {
				this.list = null;
				this.walk = null;
				return tickers.iterator();
			}
			// A ListIterator is needed so remove can read previousIndex.
			ListIterator<T> iterator = tickers.listIterator();
			this.list = (List<Object>) tickers;
			this.walk = iterator;
			return iterator;
		}

		/**
		 * Replaces `Iterator.remove` for the walk's iterator: remembers the
		 * position and element of the removal instead of cutting. Any other
		 * iterator removes through its own remove.
		 */
		public void remove(Iterator<?> iterator) {
			if (iterator != this.walk || this.walk == null) {
				iterator.remove();
				return;
			}
			// The list isn't cut during the walk, so the index of the element last returned by
			// next is its position in the unchanged list.
			int at = ((ListIterator<?>) iterator).previousIndex();
			if (this.count == this.positions.length) {
				this.positions = Arrays.copyOf(this.positions, this.count * 2);
				this.tickers = Arrays.copyOf(this.tickers, this.count * 2);
			}
			this.positions[this.count] = at;
			// The element is kept so finish can check by identity that it still sits at this
			// position.
			this.tickers[this.count++] = this.list.get(at);
		}

		/**
		 * Closes the walk and cuts the list as ONE pass. If every remembered
		 * element still sits at its remembered position, the kept elements
		 * slide into their final places in a single forward loop and one
		 * `subList.clear()` lops the tail. Otherwise the remembered tickers are
		 * removed from the current list by identity.
		 */
		public void finish() {
			// Cleared first, so a late remove on the old iterator goes through the iterator's own
			// remove.
			this.walk = null;
			int count = this.count;
			if (count == 0) {
				return;
			}
			List<Object> list = this.list;
			int size = list.size();
			boolean inOrder = true;
			// The fast cut needs positions that are strictly ascending, inside the list, and each
			// still holding the same object by identity.
			for (int i = 0; i < count && inOrder; i++) {
				inOrder = this.positions[i] < size
					&& (i == 0 || this.positions[i] > this.positions[i - 1])
					&& list.get(this.positions[i]) == this.tickers[i];
			}
			if (inOrder) {
				int in = count > 0 ? this.positions[0] : 0;
				// Example: a b c d e f with positions 1 and 3. c, e and f slide to 1, 2 and 3,
				// then the tail from 4 is cleared, leaving a c e f.
				for (int removed = 1, out = in, index = in + 1; index < size; index++) {
					if (removed < count && this.positions[removed] == index) {
						removed++;
						continue;
					}
					list.set(out++, list.get(index));
				}
				// The start index works out to size minus count.
				list.subList(in + (size - in - count), size).clear();
			} else {
				// Identity, not equals, so an equal but distinct ticker stays. Every occurrence of
				// a remembered ticker is taken out.
				Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
				gone.addAll(Arrays.asList(this.tickers).subList(0, count));
				list.removeIf(gone::contains);
				// Only the first fallback is logged. Later ones are only counted.
				if (FALLBACKS.getAndIncrement() == 0L) {
					LOGGER.info("Bons and Furious: vanilla_block_entity_ticker_compaction found the ticker list changed between the walk and the cut; the {} removed tickers were taken out by identity", count);
				}
			}
			// Drops the strong references so removed tickers aren't held until the next walk.
			Arrays.fill(this.tickers, 0, count, null);
			this.count = 0;
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: vanilla_block_entity_ticker_compaction applies ({} removed block entity tickers left the list in one pass)", count);
			}
		}

		/** Removals deferred since the last cut (0 = the list needs no touch). */
		public int kept() {
			return this.count;
		}
	}
}
