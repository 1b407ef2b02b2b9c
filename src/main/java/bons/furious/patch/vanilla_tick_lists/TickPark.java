package bons.furious.patch.vanilla_tick_lists;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongFunction;

import org.slf4j.Logger;

/**
 * Parks overdue block and fluid ticks of chunks that may not tick yet: the chunk's scheduled time
 * in the backing map is replaced by {@link #MARKER} and the saved value is written back once
 * something the chunk depends on changes, or on a periodic full unpark.
 */
public final class TickPark {
	private static final Logger LOGGER = LogUtils.getLogger();

	/** Runtime switch, on by default. Disable with {@code -Dbons_and_furious.levelTicksBlockedPark=false}. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.levelTicksBlockedPark", "true"));

	/**
	 * Checks the trigger routing: visits are recorded and mismatches counted, and parked values
	 * are not written back.
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.levelTicksBlockedPark.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	public static final AtomicLong PARKS = new AtomicLong();

	public static final AtomicLong UNPARKS = new AtomicLong();

	/** Value a parked chunk holds in the backing map in place of its scheduled time. */
	public static final long MARKER = Long.MAX_VALUE - 1;

	/** Walks between full unparks. */
	public static final int FULL_UNPARK_EVERY = 20;

	private static volatile boolean announced;

	private TickPark() {
	}

	/** The parked chunks of one tick scheduler. */
	public static final class Parked {
		final Router router;
		final Long2LongOpenHashMap saved = new Long2LongOpenHashMap();
		/**
		 * This holds each parked chunk's visible holder at park time, for revalidate.
		 */
		final Long2ObjectOpenHashMap<Object> holders = new Long2ObjectOpenHashMap();
		final LongOpenHashSet pending = new LongOpenHashSet();
		// Set from a foreign thread; the next walk then unparks everything.
		volatile boolean unparkAll;

		int walks;

		Parked(final Router router) {
			this.router = router;
		}

		// Triggered chunks are unparked before each walk; every FULL_UNPARK_EVERY walks all are.
		public void beforeWalk(final Long2LongMap backing) {
			// When the switch is off or a full unpark is requested, walks is not incremented, and
			// everything parked is written back on this walk. Turning the switch off therefore
			// unparks all chunks on the next walk.
			if (!enabled || unparkAll || ++walks >= FULL_UNPARK_EVERY) {
				unparkAll = false;
				walks = 0;
				if (!saved.isEmpty()) {
					restoreAll(backing);
				}
				// restoreAll covered every parked key, so queued triggers have nothing left to do.
				pending.clear();
			} else {
				if (pending.isEmpty()) {
					return;
				}

				for (final LongIterator it = pending.iterator(); it.hasNext(); ) {
					restore(backing, it.nextLong());
				}

				pending.clear();
			}
		}

		private void restore(final Long2LongMap map, final long key) {
			if (!saved.containsKey(key)) {
				return;
			}

			final long saved = this.saved.remove(key);
			holders.remove(key);
			// The value is written back only if the map still holds MARKER, so a newer value
			// written meanwhile wins. In shadow mode the entry is forgotten and the map is left
			// untouched.
			if (!SHADOW && map.get(key) == MARKER) {
				map.put(key, saved);
				UNPARKS.incrementAndGet();
			}
		}

		// Writes back only values still parked, then forgets every entry.
		private void restoreAll(final Long2LongMap map) {
			if (!SHADOW) {
				for (final ObjectIterator<Long2LongMap.Entry> it = saved.long2LongEntrySet().fastIterator(); it.hasNext(); ) {
					final Long2LongMap.Entry entry = it.next();
					final long key = entry.getLongKey();
					if (map.get(key) == MARKER) {
						map.put(key, entry.getLongValue());
						UNPARKS.incrementAndGet();
					}
				}
			}

			saved.clear();
			holders.clear();
		}

		public void park(final long key, final Long2LongMap map) {
			// Only an exact Long2LongOpenHashMap is parked. Any other map type keeps its ticks as
			// they are.
			if (!enabled || map.getClass() != Long2LongOpenHashMap.class) {
				return;
			}

			final long value = map.get(key);

			// A value already equal to MARKER means the chunk is parked, and saving it would lose
			// the real time. get() returns the default value for a missing key, which is why
			// containsKey is also checked.
			if (value == MARKER || !map.containsKey(key)) {
				return;
			}

			saved.put(key, value);
			holders.put(key, router.visibleHolder(key));
			map.put(key, MARKER);
			PARKS.incrementAndGet();
			if (!announced) {
				announced = true;
				LOGGER.info(
						"Bons and Furious: vanilla_level_ticks_blocked_park applies " +
								"(overdue block and fluid ticks of chunks that may not tick yet wait parked " +
								"until something they depend on changes)"
				);
			}
		}

		/**
		 * Shadow-mode visit of a chunk. A chunk that became runnable while its value was unchanged
		 * and no trigger had removed it counts as a mismatch; a chunk that is not runnable is
		 * recorded as if parked.
		 */
		public void shadowVisit(final long key, final boolean runnable, final Long2LongMap backing) {
			final long value = backing.get(key);
			if (saved.containsKey(key)) {
				// An unchanged saved value means no watched change reached this chunk.
				if (saved.get(key) == value) {
					final long checks = SHADOW_CHECKS.incrementAndGet();
					if (runnable) {
						final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
						// Only the first 20 mismatches are logged, while counting continues.
						if (mismatches <= 20L) {
							LOGGER.warn(
									"Bons and Furious: vanilla_level_ticks_blocked_park shadow mismatch #{} (of {} checks): " +
											"chunk {} {} became runnable without a watched change",
									mismatches,
									checks,
									(int) key,
									(int) (key >>> 32)
							);
						}
					}
				}

				saved.remove(key);
				holders.remove(key);
			}

			// The chunk is recorded as if parked only while the switch is on.
			if (!runnable && enabled) {
				saved.put(key, value);
				holders.put(key, router.visibleHolder(key));
			}
		}

		public void forget(final long key) {
			// The entry is dropped without writing anything back to a backing map.
			if (saved.isEmpty()) {
				return;
			}

			if (saved.containsKey(key)) {
				saved.remove(key);
				holders.remove(key);
			}
		}

		/**
		 * The value is written back immediately, not queued until the next walk as with trigger.
		 */
		public void unparkNow(final Long2LongMap backing, final long key) {
			if (saved.isEmpty()) {
				return;
			}

			restore(backing, key);
		}

		void trigger(final long key) {
			// Only parked keys are queued. They are written back at the next beforeWalk.
			if (saved.containsKey(key)) {
				pending.add(key);
			}
		}

		// Queues every parked chunk whose visible holder is no longer the one seen at park time.
		void revalidate() {
			if (holders.isEmpty()) {
				return;
			}

			for (final ObjectIterator<Long2ObjectMap.Entry<Object>> it = holders.long2ObjectEntrySet().fastIterator(); it.hasNext(); ) {
				final Long2ObjectMap.Entry<Object> entry = it.next();
				// Holders are compared by identity with the one seen at park time.
				if (router.visibleHolder(entry.getLongKey()) != entry.getValue()) {
					pending.add(entry.getLongKey());
				}
			}
		}

		public int parkedCount() {
			return saved.size();
		}
	}

	/** Routes triggers of one level to its block and fluid parks. */
	public static final class Router {
		public final Parked block;
		public final Parked fluid;
		private final Thread owner;
		private final LongFunction<Object> visible;

		public Router(final Thread owner, final LongFunction<Object> visible) {
			this.owner = owner;
			this.visible = visible;
			this.block = new Parked(this);
			this.fluid = new Parked(this);
		}

		Object visibleHolder(final long key) {
			return visible.apply(key);
		}

		/**
		 * saved, holders and pending are plain fastutil collections, so other threads only set the
		 * volatile unparkAll flags.
		 */
		private boolean foreignThread() {
			if (Thread.currentThread() == owner) {
				return false;
			}

			// A trigger from another thread unparks everything on the next walk.
			block.unparkAll = true;
			fluid.unparkAll = true;
			return true;
		}

		public void trigger(final long key) {
			if (foreignThread()) {
				return;
			}

			block.trigger(key);
			fluid.trigger(key);
		}

		public void holdersChanged() {
			if (foreignThread()) {
				return;
			}

			block.revalidate();
			fluid.revalidate();
		}
	}

	/** Logs only the first level the switch leaves unchanged. */
	public static void declined(final String levelName, final String reason) {
		// This is logged once per process, across all levels.
		if (declined) {
			return;
		}

		declined = true;
		LOGGER.info(
				"Bons and Furious: vanilla_level_ticks_blocked_park leaves {} unchanged ({}); " +
						"further levels like it are not logged",
				levelName,
				reason
		);
	}

	private static volatile boolean declined;
}
