package bons.furious.patch.l2complements_coo49;

import dev.xkmc.l2complements.content.feature.EntityFeature;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.VolatileCallSite;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decides whether L2 Complements' six attack-rejecting entity features hold only enchantment
 * predicates, so that attack immunity checks may test the damage type before the equipment.
 * The answer is cached in a call site and recomputed after {@link #changed()}.
 *
 * <p>Enabled by default; the {@code bons_and_furious.l2complementsAttackChecksCheapFirst} system
 * property disables it.
 */
public final class AttackChecks {
	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(
		System.getProperty("bons_and_furious.l2complementsAttackChecksCheapFirst", "true"));

	/** How often {@link #skip()} was reached. */
	public static long skipped;

	private static volatile boolean announced;

	/** Null when the class is missing, which makes every predicate list impure. */
	private static final Class<?> ENCHANT = load(
		"dev.xkmc.l2complements.content.feature.EnchantmentFeaturePredicate");
	private static final Class<?> SLOT_ENCHANT = load(
		"dev.xkmc.l2complements.content.feature.SlotEnchantmentFeaturePredicate");

	/**
	 * The call site starts on {@link #RECHECK}, which computes the answer and folds the site to
	 * a constant; {@link #changed()} puts {@link #RECHECK} back.
	 */
	private static final MethodHandle RECHECK;
	private static final VolatileCallSite PURE_SITE;
	private static final MethodHandle PURE;
	private static final Object LOCK = new Object();
	private static int version;

	static {
		try {
			RECHECK = MethodHandles.lookup().findStatic(AttackChecks.class, "recheck",
				MethodType.methodType(boolean.class));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
		PURE_SITE = new VolatileCallSite(RECHECK);
		PURE = PURE_SITE.dynamicInvoker();
	}

	private AttackChecks() {
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name, false, AttackChecks.class.getClassLoader());
		} catch (Throwable e) {
			return null;
		}
	}

	/** True when all six features are pure and the patch is enabled. */
	@SuppressWarnings("unused")
	public static boolean fast() {
		try {
			// The call site is evaluated before enabled, so the first call computes and caches the
			// answer even while disabled. invokeExact needs the exact ()boolean type, so the cast
			// must stay.
			return (boolean) PURE.invokeExact() && enabled;
		} catch (Throwable e) {
			throw new IllegalStateException(e);
		}
	}

	/** Drops the cached answer so that the next check computes it again. */
	@SuppressWarnings("unused")
	public static void changed() {
		synchronized (LOCK) {
			// The version bump and the reset share the lock with recheck's compare-and-set. An
			// answer computed before this change can therefore never be installed after it.
			version++;
			PURE_SITE.setTarget(RECHECK);
		}
	}

	/** Computes the answer over the six features and caches it. */
	private static boolean recheck() {
		int observed;
		synchronized (LOCK) {
			observed = version;
		}

		// This is computed outside the lock, and it stops at the first impure feature.
		boolean pure = pure(EntityFeature.OWNER_PROTECTION)
			&& pure(EntityFeature.ENVIRONMENTAL_REJECT)
			&& pure(EntityFeature.MAGIC_REJECT)
			&& pure(EntityFeature.PROJECTILE_REJECT)
			&& pure(EntityFeature.FIRE_REJECT)
			&& pure(EntityFeature.EXPLOSION_REJECT);

		// A change since the read may have made this answer stale, so the site is left on recheck.
		synchronized (LOCK) {
			if (version == observed) {
				PURE_SITE.setTarget(MethodHandles.constant(boolean.class, pure));
			}
		}
		return pure;
	}

	/**
	 * Whether the feature exposes a predicate list made up only of enchantment and slot
	 * enchantment predicates.
	 */
	public static boolean pure(Object feature) {
		// Anything that does not implement FeatureList is impure.
		return feature instanceof FeatureList list && pure(list.bons$l2complements_coo49Predicates());
	}

	private static boolean pure(ArrayList<?> list) {
		// A missing predicate class or a null list makes the answer false, so the cheap-first
		// order is not chosen.
		if (ENCHANT == null || SLOT_ENCHANT == null || list == null) return false;

		int size = list.size();
		for (int i = 0; i < size; i++) {
			var element = list.get(i);
			if (element == null) return false;
			var klass = element.getClass();
			// Classes are compared exactly, so a subclass of either predicate counts as impure.
			if (klass != ENCHANT && klass != SLOT_ENCHANT) return false;
		}
		return true;
	}

	@SuppressWarnings("unused")
	public static boolean skip() {
		skipped += 1;
		if (!announced) {
			announced = true;
			LOGGER.info("Bons and Furious: l2complements_attack_checks_cheap_first applies " +
				"(attack immunity checks test the damage type before the equipment)");
		}
		// This always answers false; the call only counts and announces.
		return false;
	}

	/** Exposes a feature's predicate list. */
	public interface FeatureList {
		@SuppressWarnings("unused")
		ArrayList<?> bons$l2complements_coo49Predicates();
	}
}
