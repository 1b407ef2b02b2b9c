package bons.furious.patch.witherreincarnated_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Turns two wither searches into nothing while the level holds no wither
 * (vanilla_entity_class_count_layer):
 * <ul>
 * <li>the mobs' avoid-wither entity searches - the search is marked empty so
 * it walks no entity sections;</li>
 * <li>the wither music loop over the client level's entities - an empty
 * iterable is returned instead.</li>
 * </ul>
 */
public final class WrWitherScans {

	public static final String KEY = "witherreincarnated_wither_scan_presence_gate";

	public static final String WITHER = "net.minecraft.world.entity.boss.wither.WitherBoss";

	/** Default on; false runs the stock code. */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.witherreincarnatedWitherScanPresenceGate", "true"));

	/**
	 * Shadow mode: run the stock searches and check their outcome against the
	 * gate's prediction (gate said empty -> the full search must find no wither;
	 * else a SHADOW MISMATCH diagnostic).
	 */
	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.witherreincarnatedWitherScanPresenceGate.shadow");

	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	/** Searches marked empty. */
	public static long markedEmpty;

	/** Music-entity walks turned into nothing. */
	public static long musicSkipped;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	/**
	 * {0} avoid shadow (full search with check), {1} avoid skip active,
	 * {2} music shadow, {3} music skip active.
	 */
	private static volatile int announced;

	private WrWitherScans() {}

	/**
	 * Holder class: the index is resolved once, on first use. A -1 result stays for the whole run.
	 */
	private static final class Index {

		static final int WITHER_INDEX = EntityPresenceLink.trackedIndex(WITHER);
	}

	private static void announce(int bit, String message) {
		// Lock-free fast path. The recheck under the lock makes each message log once, and logging
		// happens outside the lock.
		if ((announced & (1 << bit)) != 0) {
			return;
		}

		synchronized (WrWitherScans.class) {
			if ((announced & (1 << bit)) != 0) {
				return;
			}

			announced |= 1 << bit;
		}

		LOGGER.info("Bons and Furious: {}: {}", KEY, message);
	}

	private static void mismatch(String detail) {
		long count = SHADOW_MISMATCHES.incrementAndGet();

		// Only the first 20 mismatches are logged, while the counter keeps counting.
		if (count <= 20) {
			LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}", KEY, count, detail);
		}
	}

	public static List avoidSearch(Level level, Class<?> entityClass, AABB bounds, Predicate predicate, Operation<List> original) {
		// Identity comparison: searches for subclasses or other classes always run the stock code.
		if (!enabled || entityClass != WitherBoss.class || level == null) {
			return original.call(level, entityClass, bounds, predicate);
		}

		int witherIndex = Index.WITHER_INDEX;

		if (witherIndex < 0) {
			return original.call(level, entityClass, bounds, predicate);
		}

		if (SHADOW) {
			// Shadow checks only the searches the gate would have marked empty.
			if (!EntityPresenceLink.none(level, witherIndex)) {
				return original.call(level, entityClass, bounds, predicate);
			}

			announce(0, "SHADOW MODE: the avoid-wither searches run in full and are checked");
			List result = original.call(level, entityClass, bounds, predicate);
			SHADOW_CHECKS.incrementAndGet();

			// Part entities found by the search are not counted as a wither.
			for (Object found : result) {
				if (!(found instanceof PartEntity)) {
					mismatch("the layer says " + level + " holds no wither, the avoid search found " + found);
					break;
				}
			}

			return result;
		}

		// The mark makes the search skip the entity sections; it is always cleared afterwards.
		if (!EntityPresenceLink.markEmpty(KEY, level, entityClass, witherIndex)) {
			return original.call(level, entityClass, bounds, predicate);
		}

		markedEmpty++;
		announce(1, "the mobs' avoid-wither searches walk no entity sections while the level holds no wither");

		// finally clears the mark even when the search throws, so it cannot carry over to the next
		// search.
		try {
			return original.call(level, entityClass, bounds, predicate);
		} finally {
			EntityPresenceLink.unmark();
		}
	}

	public static Iterable<Entity> musicEntities(Level level, Operation<Iterable<Entity>> original) {
		if (!enabled || level == null) {
			return original.call(level);
		}

		int witherIndex = Index.WITHER_INDEX;

		// Unlike the avoid search, the gate is checked before shadow mode, so both modes act only
		// when the layer reports no wither.
		if (witherIndex < 0 || !EntityPresenceLink.none(level, witherIndex)) {
			return original.call(level);
		}

		if (SHADOW) {
			announce(2, "SHADOW MODE: the wither music loop walks every entity and is checked");
			Iterable<Entity> result = original.call(level);
			SHADOW_CHECKS.incrementAndGet();

			for (Entity entity : result) {
				if (entity instanceof WitherBoss) {
					mismatch("the layer says the client level holds no wither, its entity list holds " + entity);
					break;
				}
			}

			return result;
		}

		musicSkipped++;
		announce(3, "the wither music loop walks no entities while the client level holds no wither");
		// An immutable empty list, so the loop body never runs.
		return List.of();
	}
}
