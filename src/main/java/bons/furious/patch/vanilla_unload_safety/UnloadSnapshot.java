package bons.furious.patch.vanilla_unload_safety;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.bytes.ByteArrayList;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public final class UnloadSnapshot {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Per patch switch. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.entityUnloadSnapshot", "true"));

	/** Measuring mode: walk exactly as stock, never defer, only observe. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.entityUnloadSnapshot.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
	public static final AtomicLong DEFERRED = new AtomicLong();
	/**
	 * Op codes for defer. End treats any value other than ADD as a removal.
	 */
	public static final byte ADD = 1;
	public static final byte REMOVE = 2;

	private static volatile boolean announced;

	private UnloadSnapshot() {}

	/**
	 * Status changes deferred while an unload walk is open. Opened by
	 * `begin`, drained by the outermost `end`; holds no ThreadLocal.
	 */
	public static final class Walk {
		/** Nesting depth of open walks. */
		int depth;
		/**
		 * Set by defer under shadow mode and cleared when the outermost end reports it.
		 */
		boolean shadowTouched;

		/**
		 * Parallel lists: key i and op i describe one deferred change, kept in record order.
		 */
		final LongArrayList keys = new LongArrayList();
		final ByteArrayList ops = new ByteArrayList();

		public void begin() {
			// depth is a plain field, so begin, defer and end on one Walk belong on one thread.
			this.depth++;
		}

		/**
		 * Closes the walk: unless we're inside an outer walk, applies the
		 * deferred status changes to the set in record order. Under shadow
		 * mode it only counts the walk and reports whether a change was made
		 * during it.
		 */
		public void end(LongSet unloading) {
			// An inner end only unwinds. The queue is applied by the end that brings depth to
			// zero.
			if (--this.depth > 0) {
				return;
			}
			// Clamps an unmatched extra end back to zero, so the next begin opens a fresh outer
			// walk.
			this.depth = 0;
			// Defer never queues in shadow mode, so there is nothing to apply here.
			if (SHADOW) {
				SHADOW_CHECKS.incrementAndGet();
				if (this.shadowTouched) {
					this.shadowTouched = false;
					long n = SHADOW_MISMATCHES.incrementAndGet();
					if (n <= 20L) {
						LOGGER.warn("Bons and Furious: vanilla_entity_unload_snapshot shadow #{}: a listener changed the entity unload set while it was walked (stock walks a changing set)", n);
					}
				}
				return;
			}
			int size = this.keys.size();
			if (size == 0) {
				return;
			}
			// Order matters: an ADD followed by a REMOVE of the same key leaves it out of the set.
			for (int i = 0; i < size; ++i) {
				long pos = this.keys.getLong(i);
				if (this.ops.getByte(i) == ADD) {
					unloading.add(pos);
				} else {
					unloading.remove(pos);
				}
			}
			this.keys.clear();
			this.ops.clear();
			DEFERRED.addAndGet(size);
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: vanilla_entity_unload_snapshot acts ({} chunk status changes made by entity unload listeners during the unload walk were applied after it)", size);
			}
		}

		/**
		 * Defers one mutation of the unload set until the outermost open
		 * walk ends.
		 *
		 * @return true when the mutation is queued and the live set must stay
		 * untouched, false when no walk is open (or shadow mode is on) and the
		 * mutation is applied immediately.
		 */
		public boolean defer(byte op, long pos) {
			// With no walk open, the caller changes the set itself.
			if (this.depth <= 0) {
				return false;
			}
			// The caller still applies the change at once, so the walk sees the set change as
			// stock does. The change is only flagged.
			if (SHADOW) {
				this.shadowTouched = true;
				return false;
			}
			this.keys.add(pos);
			this.ops.add(op);
			return true;
		}

		/** Deferred changes pending behind the current walk. */
		public int queued() {
			return this.keys.size();
		}
	}
}
