package bons.furious.patch.vanilla_template_memory;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;

/**
 * Drops the air blocks a structure template carries above its highest non-air block.
 *
 * <p>On by default. Disable with {@code -Dbons_and_furious.templateTopAirTrim=false}.
 */
public final class TopAirTrim {
	private static final Logger LOGGER = LogUtils.getLogger();

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.templateTopAirTrim", "true"));

	/** Layers kept above the ceiling handed to {@link #trim}. */
	public static final int ENTITY_HEADROOM = 2;

	/** Per-thread nesting depth of structure-resource reads. */
	private static final ThreadLocal<int[]> FROM_RESOURCE = ThreadLocal.withInitial(() -> new int[1]);

	public static final AtomicLong TEMPLATES = new AtomicLong();

	/** Air block records dropped, summed over all templates. */
	public static final AtomicLong DROPPED = new AtomicLong();

	private static volatile boolean announced;

	private TopAirTrim() {
	}

	public static void enterResource() {
		// Calls nest, so each one must be paired with exitResource on the same thread.
		FROM_RESOURCE.get()[0]++;
	}

	public static void exitResource() {
		final int[] depth = FROM_RESOURCE.get();
		// An unmatched exit is ignored, so the depth never goes below zero.
		if (depth[0] > 0) {
			depth[0]--;
		}
	}

	/**
	 * Whether the current thread is inside a structure-resource read. Always false when the
	 * switch is off.
	 */
	public static boolean fromResource() {
		return enabled && FROM_RESOURCE.get()[0] > 0;
	}

	/**
	 * Removes the air blocks above the highest non-air block and above the ceiling.
	 *
	 * @param ceiling a height to keep {@link #ENTITY_HEADROOM} layers above, or
	 *                {@link Integer#MIN_VALUE} for none
	 * @return how many block records were dropped
	 */
	public static int trim(final List<StructureTemplate.StructureBlockInfo> blocks, final int ceiling) {
		// MIN_VALUE means no limit has been found yet.
		int keep = Integer.MIN_VALUE;

		if (ceiling != Integer.MIN_VALUE) {
			// For example, a ceiling of 10 keeps records up to 12.
			keep = ceiling + ENTITY_HEADROOM;
		}

		for (final StructureTemplate.StructureBlockInfo info : blocks) {
			if (!info.f_74676_().m_60795_()) {
				// keep ends as the larger of ceiling + headroom and the highest value from the
				// records that pass this test.
				keep = Math.max(keep, info.f_74675_().m_123342_());
			}
		}

		// No non-air block and no ceiling: the template is left as it is.
		if (keep == Integer.MIN_VALUE) {
			return 0;
		}

		final int keepLine = keep;
		final int before = blocks.size();
		// This edits the caller's list in place, so the list must support removal. Only records
		// failing the loop's test and lying strictly above keepLine go, so a record exactly at
		// keepLine stays.
		blocks.removeIf(info -> info.f_74676_().m_60795_() && info.f_74675_().m_123342_() > keepLine);

		// The count comes from the size difference, so it covers only what removeIf took out.
		final int dropped = before - blocks.size();
		if (dropped > 0) {
			DROPPED.addAndGet(dropped);

			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: vanilla_template_top_air_trim applies " +
						"(structure templates from mods and data packs drop the empty air above their builds)");
			}
		}

		return dropped;
	}
}
