/*
 * Wraps a navigation's move-to-entity call so that, while that navigation is still in progress, a
 * new path is requested at most once every INTERVAL game ticks. The time of the last accepted
 * request is kept per PathNavigation in a WeakHashMap keyed by the navigation instance, so entries
 * can be collected once a navigation is no longer reachable. moveTo is the only entry point.
 * skipped counts suppressed calls, and a latch logs one line.
 */
package bons.furious.patch.uniqueaccessories_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Throttles the re-pathing of mobs lured by the Rose of Temptation to one new path per
 * {@link #INTERVAL} game ticks per navigation, while that navigation is still under way.
 */
public final class UaRepath {

    /** Flip to false to re-path every tick, as stock. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.uniqueaccessoriesRoseRepathInterval", "true"));

    /**
     * Read once from PureConfig at class load, with default 10 and bounds 1 to 200; a value of 1
     * disables throttling in moveTo.
     */
    static final int INTERVAL =
            PureConfig.intValue("uniqueaccessories_rose_repath_interval", 10, 1, 200);

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Each value is a one-slot array that is updated in place, so accepted calls after the first
     * do not write to the map again.
     */
    private static final Map<PathNavigation, long[]> LAST = new WeakHashMap<>();
    private static volatile boolean announced;
    /** Re-paths skipped since process start. */
    public static long skipped;

    private UaRepath() {
    }

    /** The interval in force. */
    public static int interval() {
        return INTERVAL;
    }

    public static boolean moveTo(final PathNavigation navigation, final Entity entity,
            final double speed, final Operation<Boolean> original) {
        final int interval = INTERVAL;
        // Null arguments go straight to the original, so its own handling of them is kept.
        if (!enabled || interval <= 1 || navigation == null || entity == null) {
            return original.call(navigation, entity, speed);
        }
        final long now = entity.m_9236_().m_46467_();
        long[] last = LAST.get(navigation);
        // Example with an interval of 10 and a request accepted at game time 200: calls at 201 to
        // 209 return false while m_26571_ is false. A call at 210 goes through, and so does any
        // call once m_26571_ is true or once the time has gone below 200.
        if (last != null && !navigation.m_26571_() && now - last[0] < interval && now >= last[0]) {
            skipped++;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (mobs lured by the Rose of Temptation get a new path every {} ticks)",
                        "uniqueaccessories_rose_repath_interval", interval);
            }
            // false reports that no new path was set, and the current path keeps running.
            return false;
        }
        // The time is stored before the original runs, so a request that produces no path still
        // starts the interval.
        if (last == null) LAST.put(navigation, last = new long[1]);
        last[0] = now;
        return original.call(navigation, entity, speed);
    }
}
