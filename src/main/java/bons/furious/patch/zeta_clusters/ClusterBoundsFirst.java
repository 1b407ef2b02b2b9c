package bons.furious.patch.zeta_clusters;

import com.mojang.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.violetmoon.zeta.world.generator.multichunk.ClusterBasedGenerator;
import org.violetmoon.zeta.world.generator.multichunk.ClusterShape;

/**
 * Lets Quark's big stone clusters test the ellipsoid of their shape before asking
 * {@code context.canPlaceAt} for a position.
 */
public final class ClusterBoundsFirst {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Any value other than "false" (case ignored), including an absent property, leaves this on.
	 */
	public static volatile boolean enabled = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.zetaClusterBoundsFirst", "true"));

	public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.zetaClusterBoundsFirst.shadow");
	public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
	public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

	// the anonymous IGenerationContext inside BigStoneClusterGenerator; only this context gets the bounds test first
	static final String PURE_CONTEXT = "org.violetmoon.quark.content.world.gen.BigStoneClusterGenerator$1";

	/**
	 * Caches per class whether it is the pure context.
	 */
	private static final ClassValue<Boolean> PURE = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> c) {
			return c.getName().equals(PURE_CONTEXT);
		}
	};

	private static final AtomicBoolean ANNOUNCE = new AtomicBoolean();
	public static boolean announced;

	// single-slot cache of the pure context class once it has been seen
	private static volatile Class<?> pureClass;

	private ClusterBoundsFirst() {}

	/**
	 * Replaces {@code context.canPlaceAt(pos)} at Quark's big stone cluster placement site:
	 * positions outside the shape's ellipsoid are rejected without asking the context.
	 */
	public static boolean canPlaceAt(ClusterBasedGenerator.IGenerationContext context, BlockPos pos, ClusterShape shape) {
		// The ellipsoid test runs only for the pure context; every other context is always asked
		// directly.
		if (enabled && pure(context.getClass()) && outside(shape, pos)) {
			if (!announced) {
				announce();
			}

			if (SHADOW) {
				shadow(shape, pos);
			}

			return false;
		}

		return context.canPlaceAt(pos);
	}

	static boolean pure(Class<?> type) {
		var cached = ClusterBoundsFirst.pureClass;
		// After one class has matched, every other class is rejected without a ClassValue lookup.
		if (type == cached)
			return true;
		if (cached != null)
			return false;

		// Only a matching class is cached, so earlier non-matching classes keep going through
		// PURE.
		boolean result = PURE.get(type);
		if (result)
			ClusterBoundsFirst.pureClass = type;
		return result;
	}

	/**
	 * Whether {@code pos} lies outside the ellipsoid spanned by the shape's radius around its source.
	 */
	static boolean outside(ClusterShape shape, BlockPos pos) {
		BlockPos src = shape.src();
		Vec3 radius = shape.radius();
		// The integer offset is divided by the radius axis. With src (0,0,0) and radius (4,2,4),
		// (3,1,0) gives 0.5625+0.25 = 0.8125 and passes. (4,1,0) gives 1.25 and is rejected. A
		// value of exactly 1 counts as inside.
		double dx = (pos.m_123341_() - src.m_123341_()) / radius.f_82479_;
		double dy = (pos.m_123342_() - src.m_123342_()) / radius.f_82480_;
		double dz = (pos.m_123343_() - src.m_123343_()) / radius.f_82481_;
		return dx * dx + dy * dy + dz * dz > 1;
	}

	private static void shadow(ClusterShape shape, BlockPos pos) {
		SHADOW_CHECKS.incrementAndGet();
		// This counts a mismatch when the shape still reports the rejected position as inside.
		if (shape.isInside(pos)) {
			long mismatch = SHADOW_MISMATCHES.incrementAndGet();
			// Only the first 20 mismatches are logged, but the counter keeps counting.
			if (mismatch <= 20)
				LOGGER.warn("Bons and Furious: zeta_cluster_bounds_first shadow mismatch #{}: {} "
						+ "is inside {} although its ellipsoid value is above 1", mismatch, pos.m_7949_(), shape);
		}
	}

	private static void announce() {
		// compareAndSet makes the message log once across threads. The plain flag only skips the
		// call once it is seen as set.
		if (ANNOUNCE.compareAndSet(false, true)) {
			LOGGER.info("Bons and Furious: zeta_cluster_bounds_first applies (Zeta's clusters test their shape "
					+ "before Quark's block check){}", SHADOW ? " - shadow verification on" : "");
		}
		announced = true;
	}
}
