package bons.furious.patch.dungeonsdelight_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Guards Dungeons Delight's Tenacity interval against a zero divisor: where
 * {@code interval - level * 2} is zero, the tick is treated as an effect tick instead of
 * dividing by zero.
 *
 * <p>Switch: {@code bons_and_furious.dungeonsdelightTenacityZeroGuard} (default {@code true}).
 */
public final class TenacityGuard {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.dungeonsdelightTenacityZeroGuard", "true"));

    private static volatile boolean announced;

    private TenacityGuard() {}

    /**
     * @param interval the base interval
     * @param tenacity the zero-based Tenacity level
     * @return whether {@code interval - tenacity * 2} is zero, so the tick must count instead of
     *     dividing by zero
     */
    public static boolean zeroDivisor(int interval, int tenacity) {
        if (!enabled) {
            return false;
        }
        // For example, interval 6 with tenacity 3 gives 6 - 3 * 2 = 0 and returns true; interval
        // 10 with tenacity 3 gives 4, and the caller divides.
        if (interval - tenacity * 2 != 0) {
            return false;
        }
        if (!announced) {
            announce(interval, tenacity);
        }
        return true;
    }

    /**
     * Synchronized with a recheck so the notice is logged once; it reports tenacity + 1 because
     * tenacity is zero-based.
     */
    private static synchronized void announce(int interval, int tenacity) {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: dungeonsdelight_tenacity_zero_interval_guard: Tenacity {} "
                + "with interval {} would divide by zero; treated as an effect tick instead of "
                + "crashing", tenacity + 1, interval);
    }
}
