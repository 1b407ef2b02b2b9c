package bons.furious.patch.mekanism_mop49;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bons and Furious: keeps Mekanism transmitters' render boxes
 * ({@code mekanism_transmitter_render_box_keep}). Shadow mode compares the kept
 * box with a freshly built one, log-only, capped.
 */
public final class TransmitterBoxes {
	/** Whether transmitters keep their render box. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.mekanismTransmitterRenderBox", "true"));

	/** Compare the kept box with a built one, warn on mismatch, return the kept one. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mekanismTransmitterRenderBox.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	private static volatile boolean announced;

	private TransmitterBoxes() {}

	/** Log once that the patch applies. */
	public static void announce() {
		if (announced) return;
		announced = true;
		LOGGER.info("Bons and Furious: mekanism_transmitter_render_box_keep: Mekanism transmitters keep their render box");
	}

	/** Shadow one comparison: the kept box is returned regardless, a mismatch warned on and counted. */
	public static AABB shadow(final AABB kept, final AABB built, final Object tile) {
		// Every call counts as a check; mismatches are all counted, but only the first 20 are
		// logged.
		SHADOW_CHECKS.incrementAndGet();
		// kept must be non-null because equals is called on it; AABB equality compares the box
		// coordinates.
		if (!kept.equals(built) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
			LOGGER.warn("Bons and Furious: mekanism_transmitter_render_box_keep SHADOW: {} kept {} but builds {}",
				tile, kept, built);
		}
		// kept is returned even on a mismatch, so shadow mode never changes which box is used.
		return kept;
	}
}
