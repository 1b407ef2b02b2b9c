package bons.furious.patch.dungeonsdelight_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lets Dungeons Delight's Tenacity heal each player on their own interval: the tick passed in is
 * the caller's per-player tick, checked against {@code interval - tenacity * 2}.
 *
 * <p>Switch: {@code bons_and_furious.dungeonsdelightTenacityPerPlayer} (default {@code true}).
 */
public final class TenacityIntervals {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dungeonsdelightTenacityPerPlayer", "true"));

    private static volatile boolean announced;

    private TenacityIntervals() {}

    /**
     * Whether {@code tick} is an effect tick for the given zero-based Tenacity level and base
     * interval. A zero divisor counts as an effect tick.
     */
    public static boolean tick(int tick, int tenacity, int interval) {
        // The notice is logged on the first call.
        if (!announced) {
            announce();
        }
        int divisor = interval - tenacity * 2;
        // The zero check runs before the modulo, so a zero divisor never divides. For example,
        // interval 10 with tenacity 2 gives 6, so ticks 0, 6, 12 are effect ticks. A negative
        // divisor still works, since Java's % keeps the sign of tick.
        return divisor == 0 || tick % divisor == 0;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: dungeonsdelight_tenacity_per_player_interval: Tenacity heals "
                + "each player on their own interval");
    }
}
