package bons.furious.patch.enigmaticlegacy_coo49;

import com.google.common.collect.Multimap;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class AngeredGuardians {

	private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

	public static volatile boolean enabled = !"false".equalsIgnoreCase(System
			.getProperty("bons_and_furious.enigmaticlegacyAngeredGuardiansPrune", "true"));

	/** Angered-guardian entries pruned so far. */
	public static final AtomicLong PRUNED = new AtomicLong();

	private static volatile boolean announced;

	private AngeredGuardians() {
	}

	public static void prune(final Multimap<?, ?> map) {
		if (!enabled || map == null || map.isEmpty())
			return;

		int pruned = 0;

		for (final Iterator<?> it = map.values().iterator(); it.hasNext();) {
			final Object value = it.next();
			if (!(value instanceof Entity guardian))
				continue;
			if (!guardian.m_213877_())
				continue;

			// only entities removed for good are dropped
			final Entity.RemovalReason reason = guardian.m_146911_();
			if (reason == null || !reason.m_146965_())
				continue;

			it.remove();
			++pruned;
		}

		if (pruned > 0) {
			PRUNED.addAndGet(pruned);
			if (!announced) {
				announced = true;
				LOGGER.info(
						"Bons and Furious: enigmaticlegacy_angered_guardians_prune applies (Enigmatic Legacy no longer keeps killed guardians in its angered-guardian map)");
			}
		}
	}
}
