package bons.furious.patch.castercuriosbonus_coo49;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Refresh gates for Caster Curios Bonus: the Mind to Matter necklace's health bonus is refreshed on
 * the server only, and each wearer is refreshed on its own schedule.
 */
public final class CcbRefresh {

	public static final String SERVER_ONLY_KEY = "caster_curios_bonus_mana_to_health_server_only";
	public static final String PER_WEARER_KEY = "caster_curios_bonus_per_wearer_refresh";

	/**
	 * Intervals count in the tick units used by due. At 20, each wearer is due once every 20
	 * ticks.
	 */
	public static final int EUREKA_INTERVAL = 20;

	public static final int MIND_TO_MATTER_INTERVAL = 10;

	public static volatile boolean serverOnly = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.casterCuriosBonusManaToHealthServerOnly", "true"));
	public static volatile boolean perWearer = !"false".equalsIgnoreCase(
			System.getProperty("bons_and_furious.casterCuriosBonusPerWearerRefresh", "true"));

	/** Refreshes turned away on the client side. */
	public static long clientTicksEnded;

	/** Per-wearer schedule checks answered. */
	public static long dueAnswers;

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
	/**
	 * Bit 0 marks the server-only message, and bit 1 marks the per-wearer message.
	 */
	private static volatile int announced;

	private CcbRefresh() {
	}

	/** Logs {@code text} once for the given announcement bit. */
	private static void announce(int bit, String text) {
		// The lock makes test-and-set atomic, so each bit logs at most once. The logging itself
		// happens outside the lock.
		synchronized (CcbRefresh.class) {
			if ((announced & (1 << bit)) != 0)
				return;
			announced |= 1 << bit;
		}
		LOGGER.info("Bons and Furious: {}", text);
	}

	/**
	 * The entity to refresh: {@code null} on a client level while {@link #serverOnly} is on,
	 * otherwise the entity unchanged.
	 */
	public static LivingEntity wearer(LivingEntity player) {
		// When serverOnly is off, or when player is null, the input is returned as is.
		if (!serverOnly || player == null)
			return player;
		var level = player.m_9236_();
		// A null level is treated like the server, and the entity is returned.
		if (level != null && level.f_46443_) {
			clientTicksEnded++;
			// This unlocked read skips the lock on every later refresh, and announce checks the
			// bit again under the lock.
			if ((announced & 1) == 0)
				announce(0, SERVER_ONLY_KEY + " applies (the Mind to Matter necklace refreshes its health bonus "
						+ "on the server only)");
			return null;
		}
		return player;
	}

	/**
	 * Whether the slot's wearer is due this tick; the entity id offsets the tick count so wearers
	 * are spread across the interval.
	 */
	public static boolean due(SlotContext slot, int interval) {
		// A null slot or a null entity answers false and is not counted.
		var player = slot == null ? null : slot.entity();
		if (player == null)
			return false;
		dueAnswers++;
		// The mask 2 is 1 << 1, which matches announce bit 1.
		if ((announced & 2) == 0)
			announce(1, PER_WEARER_KEY + " applies (each wearer of a Caster Curios Bonus charm or necklace is "
					+ "refreshed on its own schedule)");
		// floorMod stays in 0..interval-1 even if the sum overflows negative, and an interval of 0
		// throws. For example, with interval 20 and id 7, the wearer is due at ticks 13, 33, 53
		// and so on.
		return Math.floorMod(player.f_19797_ + player.m_19879_(), interval) == 0;
	}

	/** {@link #due} as a counter value: {@link Integer#MAX_VALUE} when due, else {@link Integer#MIN_VALUE}. */
	public static int counterFor(SlotContext slot, int interval) {
		// Due and not-due map to the two extreme int values.
		return due(slot, interval) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
	}
}
