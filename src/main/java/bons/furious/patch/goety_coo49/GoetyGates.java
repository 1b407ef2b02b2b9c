package bons.furious.patch.goety_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for Goety's entity searches: when the class counts say the level holds no entity
 * of the searched class, the search runs with the entity walk skip armed. Each gate is switched by
 * its own property; shadow mode runs the search unchanged and reports found entities.
 */
public final class GoetyGates {
	/** Gate ids, indices into {@link #NAMES} and {@link #KEYS}. */
	public static final int CAMERA_SHAKE = 0, WIGHT = 1;
	/** The Goety class each gate looks for. */
	static final String[] NAMES = {
		"com.Polarice3.Goety.common.entities.util.CameraShake",
		"com.Polarice3.Goety.common.entities.hostile.Wight"
	};
	/** The key of each gate. */
	static final String[] KEYS = {
		"goety_shake_scan_presence_gate",
		"goety_wight_scan_presence_gate"
	};
	public static volatile boolean shake = flag("goetyShakeScanPresenceGate");
	public static volatile boolean wight = flag("goetyWightScanPresenceGate");
	/** Shadow run: the search still runs in full and its result is compared against the layer's verdict. */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetyGates.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong(), SHADOW_MISMATCHES = new AtomicLong();
	// Searches run with the walk skip armed.
	public static long marked;
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	private GoetyGates() { }

	private static boolean flag(String name) {
		return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
	}

	// Tracked class index of each gate, resolved on first use.
	private static final class Indices {
		/**
		 * An entry is -1 when the class-count layer is unavailable. Then held and none both answer
		 * false, and that gate never fires.
		 */
		static final int[] OF = new int[NAMES.length];
		static {
			for (int i = 0; i < NAMES.length; i++)
				OF[i] = EntityPresenceLink.trackedIndex(NAMES[i]);
		}
	}

	// The class each gate last matched by name.
	private static final Class<?>[] SEEN = new Class[NAMES.length];
	/**
	 * The name is compared once per class; later calls with the same Class object take the
	 * identity check.
	 */
	private static boolean names(int id, Class<?> cls) {
		if (cls == null)
			return false;
		if (SEEN[id] == cls)
			return true;
		if (!cls.getName().equals(NAMES[id]))
			return false;
		SEEN[id] = cls;
		return true;
	}

	private static volatile int announced;
	private static void announce(int id) {
		// Checked before the lock so a set bit never takes it.
		if ((announced & (1 << id)) != 0)
			return;
		// The bit is rechecked under the lock so each gate logs at most once, with one bit per
		// gate id.
		synchronized (GoetyGates.class) {
			if ((announced & (1 << id)) != 0)
				return;
			announced |= 1 << id;
		}
		LOGGER.info("Bons and Furious: {}: the search walks no entity sections while the level holds no {}{}",
			KEYS[id], NAMES[id].substring(NAMES[id].lastIndexOf('.') + 1), SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
	}

	/**
	 * Counts a shadow check and reports the first entity in {@code result} that is not a part
	 * entity as a mismatch; returns {@code result} unchanged.
	 */
	private static List shadow(int id, List result, Object levelObj) {
		SHADOW_CHECKS.incrementAndGet();
		for (Object hit : result) {
			// Part entities are skipped, so a result made only of part entities is no mismatch.
			if (hit instanceof PartEntity)
				continue;
			if (SHADOW_MISMATCHES.incrementAndGet() <= 20)
				LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}", KEYS[id], SHADOW_MISMATCHES.get(), levelObj, NAMES[id], hit);
			// Only the first such entity per search is reported.
			break;
		}
		return result;
	}

	private static boolean none(int id, Object levelObj) {
		return levelObj instanceof Level level && EntityPresenceLink.none(level, Indices.OF[id]);
	}

	/**
	 * Runs the three-argument search, with the walk skip armed while the level holds no entity of
	 * the gate's class.
	 */
	public static List scan(boolean gate, int id, Object levelObj, Class<?> cls, Object box, Operation<List> original) {
		// held reads the memo of the level's count array and must find the slot empty; none then
		// asks the count layer. Both must agree the class is absent before the skip is armed.
		if (gate && names(id, cls) && !EntityPresenceLink.held(levelObj, Indices.OF[id]) && none(id, levelObj)) {
			announce(id);
			if (SHADOW)
				return shadow(id, original.call(levelObj, cls, box), levelObj);
			// When the skip is not armed, the search runs plain and is not counted in marked.
			if (!EntityPresenceLink.markEmpty(KEYS[id], levelObj, cls, Indices.OF[id]))
				return original.call(levelObj, cls, box);
			++marked;
			try {
				return original.call(levelObj, cls, box);
			} finally {
				// The skip is disarmed after the search, whatever it did.
				EntityPresenceLink.unmark();
			}
		}
		return original.call(levelObj, cls, box);
	}

	/**
	 * Runs the four-argument search, with the walk skip armed while the level holds no entity of
	 * the gate's class.
	 */
	public static List scan(boolean gate, int id, Object levelObj, Class<?> cls, Object box, Object predicate, Operation<List> original) {
		// The same rules apply as in the three-argument scan, with predicate passed through.
		if (gate && names(id, cls) && !EntityPresenceLink.held(levelObj, Indices.OF[id]) && none(id, levelObj)) {
			announce(id);
			if (SHADOW)
				return shadow(id, original.call(levelObj, cls, box, predicate), levelObj);
			if (!EntityPresenceLink.markEmpty(KEYS[id], levelObj, cls, Indices.OF[id]))
				return original.call(levelObj, cls, box, predicate);
			++marked;
			try {
				return original.call(levelObj, cls, box, predicate);
			} finally {
				EntityPresenceLink.unmark();
			}
		}
		return original.call(levelObj, cls, box, predicate);
	}

}
