package bons.furious.patch.xaerolib_c49;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A packed counter: the low 20 bits count the passes that have entered and not
 * yet exited, the bits above them count every pass that has exited. A value
 * read while nothing is pending names a stable state until the next enter().
 */
public final class XaeroLibEpoch {

	public static final AtomicLong STATE = new AtomicLong();
	private static final long PENDING_ONE = 1L;
	private static final long EPOCH_ONE = 1L << 20;
	/**
	 * The low 20 bits hold at most 1,048,575 pending passes; one more would carry into the exit
	 * count.
	 */
	private static final long PENDING_MASK = EPOCH_ONE - 1L;

	private XaeroLibEpoch() {
	}

	public static void enter() {
		STATE.getAndAdd(PENDING_ONE);
	}

	// One pending pass less, one completed pass more.
	public static void exit() {
		// Adding 2^20 - 1 moves one pass from pending to exited: 0x100001 (one exited, one
		// pending) becomes 0x200000.
		STATE.getAndAdd(EPOCH_ONE - PENDING_ONE);
	}

	// The current state, or -1 while a pass is pending.
	public static long stable() {
		final long state = STATE.get();
		return (state & PENDING_MASK) == 0L ? state : -1L;
	}

	public static boolean holds(long epoch) {
		return STATE.get() == epoch;
	}
}
