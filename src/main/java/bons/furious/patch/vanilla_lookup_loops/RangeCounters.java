/*
 * Decides whether the block range walk may step its x, y and z counters instead of rebuilding them
 * from a flat index. counterMode is the single gate: it combines the enabled switch with a size
 * check and logs the first time it says yes.
 */
package bons.furious.patch.vanilla_lookup_loops;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Shared guts for {@code vanilla_block_range_counters}: {@code BlockPos.betweenClosed} steps coordinate counters instead of
 * dividing a flat index back into x/y/z.
 */
public final class RangeCounters {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * {@code -Dbons_and_furious.blockRangeCounters=false} turns the whole patch off. On by default.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.blockRangeCounters", "true"));

	public static final int STOCK = Integer.MIN_VALUE;

	private static volatile boolean announced;

	private RangeCounters() {
	}

	/**
	 * {@code true} when the patch is on and both sizes and the total are positive, so the loop may step counters. Logs once, when the
	 * patch really applies.
	 */
	public static boolean counterMode(final int sizeX, final int sizeY, final int total) {
		// Any size or total of zero or below returns false without logging, for example an empty
		// range with total 0 or a negative total. The log line therefore marks the first range
		// that really uses counters.
		if (enabled && sizeX > 0 && sizeY > 0 && total > 0) {
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: vanilla_block_range_counters applies (BlockPos.betweenClosed steps counters instead of dividing)");
			}

			return true;
		}

		return false;
	}
}
