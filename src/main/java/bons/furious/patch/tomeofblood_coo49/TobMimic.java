package bons.furious.patch.tomeofblood_coo49;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The {@code tomeofblood_mimic_index_guard} crash fix in the Mimic augment picker. When the
 * index of the part in front of the resolving part is out of range, the guard skips the part
 * lookup and the Mimic applies only its own modifiers.
 */
public final class TobMimic {

	public static final String KEY = "tomeofblood_mimic_index_guard";

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tomeofbloodMimicIndexGuard", "true"));

	/** Lifetime Mimic picks the guard found no part to copy from. */
	public static long guarded;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	private static volatile boolean announced;

	private TobMimic() {}

	/** The part at {@code index}, or {@code null} when the index is out of range and the
	 * guard is on. */
	public static Object part(List<?> parts, int index) {
		// A null list skips the guard. With the guard off, an out-of-range index reaches get and
		// throws as stock does. For example, with 3 parts both index 3 and index -1 yield null
		// when the guard is on.
		if (parts != null && (index < 0 || index >= parts.size()) && enabled) {
			guarded++;
			if (!announced) {
				announced = true;
				LOGGER.info("Bons and Furious: {} applies (the Mimic augment found no part in front of the resolving part, index {}; it applies only its own modifiers instead of throwing)", KEY, index);
			}
			return null;
		}
		return parts.get(index);
	}
}
