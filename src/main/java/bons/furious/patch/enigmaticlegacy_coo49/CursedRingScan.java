package bons.furious.patch.enigmaticlegacy_coo49;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.ClassInfo;

/**
 * {@code enigmaticlegacy_cursed_ring_anger_candidates}: the Ring of the Seven
 * Curses asks for the visibility only of the entities it can act on.
 */
public final class CursedRingScan {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean candidatesEnabled = !"false".equalsIgnoreCase(System
			.getProperty("bons_and_furious.enigmaticlegacyCursedRingAngerCandidates", "true"));

	public static volatile boolean exactEnabled = !"false".equalsIgnoreCase(System
			.getProperty("bons_and_furious.enigmaticlegacyCursedRingAngerCandidatesExact", "true"));

	/** Returned in place of a visibility. */
	public static final double SKIPPED = 1.0;

	public static final AtomicLong CANDIDATE_SKIPS = new AtomicLong();
	public static final AtomicLong EXACT_SKIPS = new AtomicLong();

	private static volatile boolean announcedCandidates;
	private static volatile boolean announcedExact;

	/** Why the exact skip stands aside (empty = it applies); computed once. */
	private static volatile String exactVerdict;

	private CursedRingScan() {
	}

	private static final class Watch {
		static final Object W = ListenerCensusLink.watch(LivingEvent.LivingVisibilityEvent.class, null);
	}

	private static final ClassValue<Boolean> PLAIN_CLASS = new ClassValue<>() {

		@Override
		protected Boolean computeValue(final Class<?> type) {
			try {
				return type.getMethod("m_20968_", Entity.class).getDeclaringClass() == LivingEntity.class;
			} catch (final Throwable t) {
				return Boolean.FALSE;
			}
		}
	};

	/** The entities the ring acts on: piglins and neutral mobs. */
	static boolean candidate(final Entity target) {
		return target instanceof Piglin || target instanceof NeutralMob;
	}

	public static boolean skipCandidates(final Entity target) {
		if (!candidatesEnabled || target == null || candidate(target))
			return false;

		CANDIDATE_SKIPS.incrementAndGet();
		if (!announcedCandidates) {
			announcedCandidates = true;
			LOGGER.info(
					"Bons and Furious: enigmaticlegacy_cursed_ring_anger_candidates applies (the Ring of the Seven Curses asks visibility only for piglins and neutral mobs)");
		}
		return true;
	}

	public static boolean skipExact(final Object subject, final Entity target) {
		if (!exactEnabled || target == null || subject == null || candidate(target))
			return false;
		if (!verified())
			return false;
		if (!ListenerCensusLink.onlyPhaseMarkers(Watch.W))
			return false;

		if (!PLAIN_CLASS.get(subject.getClass()).booleanValue())
			return false;

		EXACT_SKIPS.incrementAndGet();
		if (!announcedExact) {
			announcedExact = true;
			LOGGER.info(
					"Bons and Furious: enigmaticlegacy_cursed_ring_anger_candidates_exact applies (no visibility listener or hook: the ring skips the visibility of entities it never acts on)");
		}
		return true;
	}

	private static boolean verified() {
		String cached = exactVerdict;
		if (cached != null)
			return cached.isEmpty();
		cached = verify();
		return cached.isEmpty();
	}

	private static synchronized String verify() {
		if (exactVerdict != null)
			return exactVerdict;

		String verdict = ElPlugin.livingVerdict;
		if (verdict == null)
			verdict = "the look at LivingEntity did not run";
		if (verdict.isEmpty())
			verdict = ElPlugin.hooksVerdict == null ? "the look at ForgeHooks did not run" : ElPlugin.hooksVerdict;

		if (verdict.isEmpty())
			verdict = later(ElPlugin.LIVING, ElPlugin.livingPriority);
		if (verdict.isEmpty())
			verdict = later(ElPlugin.HOOKS, ElPlugin.hooksPriority);

		if (!verdict.isEmpty())
			LOGGER.info(
					"Bons and Furious: enigmaticlegacy_cursed_ring_anger_candidates_exact stands aside: {}", verdict);

		exactVerdict = verdict;
		return verdict;
	}

	/** Names a foreign mixin applied to the host at or above the look's priority (empty = none). */
	public static String later(final String host, final int lookPriority) {
		try {
			for (final IMixinInfo mixin : ClassInfo.forName(host).getAppliedMixins()) {
				if (mixin.getClassName().startsWith("bons.furious.mixin."))
					continue;

				final int priority = mixin.getPriority();
				if (priority < lookPriority)
					continue;

				return "the mixin " + mixin.getClassName() + " (priority " + priority
						+ ") was applied to " + host + " after the look";
			}
			return "";
		} catch (final Throwable t) {
			return "the mixins applied to " + host + " cannot be listed (" + t + ")";
		}
	}

	public static void resetForProof() {
		exactVerdict = null;
	}
}
