package bons.furious.patch.tooltipoverhaul_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The {@code tooltipoverhaul_frame_tag_keys_memo} recache: Tooltip Overhaul frame definitions
 * keep their parsed tag keys, together with the name list they were built from.
 *
 * <p>Shadow mode rebuilds every time and compares with the kept keys; a content mismatch is
 * logged and the fresh list is kept.
 */
public final class FrameTagKeys {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.tooltipoverhaulFrameTagKeysMemo", "true"));

	/** Shadow mode: rebuild + compare every call. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.tooltipoverhaulFrameTagKeysMemo.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	private static volatile boolean announced;

	private FrameTagKeys() {}

	/** The memo record: the names snapshot the keys were built from, plus the keys. */
	public static final class Memo {
		/**
		 * Holds the list elements as they were at build time. They are compared by reference, not
		 * by equals.
		 */
		private final Object[] names;
		private final List<TagKey<Item>> keys;

		Memo(Object[] names, List<TagKey<Item>> keys) {
			this.names = names;
			this.keys = keys;
		}

		public List<TagKey<Item>> keys() {
			return keys;
		}

		/** {@code true} when this memo was built from exactly these name references. */
		public boolean builtFrom(List<String> partsOrBody) {
			Object[] snapshot = names;
			// A memo without a snapshot never matches, and neither does a list of a different
			// length.
			if (snapshot == null || partsOrBody == null || partsOrBody.size() != snapshot.length) return false;
			for (int i = 0; i < snapshot.length; i++) {
				// Identity check: equal strings held in new objects fail. For example, rebuilding
				// ["a"] from a freshly built "a" forces a rebuild.
				if (partsOrBody.get(i) != snapshot[i]) return false;
			}
			return true;
		}

		/** {@code true} when the memo holds a names snapshot. */
		public boolean keep() {
			return names != null;
		}
	}

	/**
	 * Rebuilds the tag keys for {@code frame} through the original conversion and wraps them
	 * in a memo with a snapshot of {@code names}. Disabled or without names, the memo holds no
	 * snapshot.
	 */
	public static Memo rebuild(Object frame, List<String> names, Memo previous, Operation<List<TagKey<Item>>> original) {
		// This memo has no snapshot, so keep() is false and builtFrom never matches.
		if (!enabled || names == null) return new Memo(null, original.call(frame));
		// The snapshot is taken before the conversion runs. If the list changes size during it,
		// the size check below drops the snapshot.
		Object[] snapshot = names.toArray();
		List<TagKey<Item>> fresh = original.call(frame);
		// The volatile flag is pre-checked here, and announce re-checks it under the lock, so the
		// message is logged once.
		if (!announced) announce();
		// Shadow comparison runs only against a memo built from these same name references.
		// Otherwise nothing is compared.
		if (SHADOW && previous != null && previous.builtFrom(names)) {
			SHADOW_CHECKS.incrementAndGet();
			if (!previous.keys.equals(fresh)) {
				long mismatches = SHADOW_MISMATCHES.incrementAndGet();
				if (mismatches <= 20) {
					LOGGER.warn("Bons and Furious: tooltipoverhaul_frame_tag_keys_memo shadow mismatch for tags {}: kept {}, fresh {}", names, previous.keys, fresh);
				}
			}
			// The fresh list is kept either way. On a match the previous snapshot is reused, and
			// on a mismatch the new snapshot replaces it.
			return previous.keys.equals(fresh) ? new Memo(previous.names, fresh) : new Memo(snapshot, fresh);
		}
		// keep the snapshot only when it matches the list's current size
		return new Memo(snapshot.length == names.size() ? snapshot : null, fresh);
	}

	private static synchronized void announce() {
		if (announced) return;
		announced = true;
		LOGGER.info("Bons and Furious: tooltipoverhaul_frame_tag_keys_memo applies (Tooltip Overhaul frame definitions keep their parsed tag keys instead of parsing them for every tooltip frame){}", SHADOW ? " [shadow mode: every call still parses and is compared]" : "");
	}
}
