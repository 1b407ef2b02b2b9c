package bons.furious.patch.summonity_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code summonity_idle_target_scan_interval} -- idle summoned minions search for targets only every
 * N-th tick, staggered by entity id; the interval comes from the
 * {@code summonity_idle_target_scan_interval} config value.
 *
 * <p>Toggle: {@code bons_and_furious.summonityIdleTargetScanInterval=false}.</p>
 */
public final class IdleScans {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.summonityIdleTargetScanInterval", "true"));
    public static final AtomicLong SKIPPED = new AtomicLong();
    public static final AtomicLong SEARCHED = new AtomicLong();
    private static volatile boolean announced;

    private IdleScans() {}

    private static final class Interval {
        /**
         * Read once, on first use of Interval. The value is clamped to 1..100 and defaults to 4.
         */
        static final int N = PureConfig.intValue("summonity_idle_target_scan_interval", 4, 1, 100);
    }

    public static int interval() {
        return Interval.N;
    }

    /**
     * Runs the entity search on the entity's tick of each interval and returns an empty list on
     * the others. An interval of 1 always searches.
     */
    public static List<?> search(Entity owner, Level level, Class<?> type, AABB aabb, Predicate<?> range, Operation<List<?>> scan) {
        // When disabled, or with no owner, the search always runs and is not counted.
        if (enabled && owner != null) {
            int n = Interval.N;
            // floorMod keeps the remainder non-negative for any sum. For example, with n = 4 and
            // id 7, tick 101 searches (108 mod 4 = 0) and tick 102 skips.
            if (n > 1 && Math.floorMod(level.m_46467_() + owner.m_19879_(), n) != 0) {
                SKIPPED.incrementAndGet();
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: summonity_idle_target_scan_interval applies (idle summoned minions look for targets every {} ticks)", n);
                }
                // On a skipped tick the caller sees no candidates.
                return List.of();
            }
            SEARCHED.incrementAndGet();
        }
        return scan.call(level, type, aabb, range);
    }
}
