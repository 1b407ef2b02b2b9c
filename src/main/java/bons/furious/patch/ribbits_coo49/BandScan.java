/*
 * Cuts a goal's entity scan down to one full scan every INTERVAL calls and serves the calls in
 * between from the list kept on the goal through the BandScanHolder accessors. The kept list is
 * reused only while it came from the same level, its use count is below INTERVAL - 1, and none of
 * its entities has been removed; otherwise a fresh scan is stored with a count of zero.
 */
package bons.furious.patch.ribbits_coo49;

import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class BandScan {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Kill switch. -Dbons_and_furious.ribbitsBandScanInterval=false makes the goal scan the level on every call again. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.ribbitsBandScanInterval", "true"));

    /** Goal calls per full scan; the calls in between are served from the cached list. */
    public static final int INTERVAL = PureConfig.intValue("ribbits_band_scan_interval", 10, 1, 200);

    private static volatile boolean announced;

    private BandScan() {}

    public static List<?> neighbours(BandScanHolder goal, Level level, Class<?> type, AABB box, Operation<List<?>> scan) {
        if (!enabled || INTERVAL <= 1) {
            return scan.call(level, type, box);
        }
        List cached = goal.bons$band();
        // With INTERVAL 10, a scan stores a count of 0, and reuses at counts 0 to 8 store 1 to 9,
        // so the tenth call scans again.
        if (cached != null && goal.bons$bandLevel() == level && goal.bons$bandUses() < INTERVAL - 1) {
            List<Entity> in = new ArrayList<>(cached.size());
            boolean fresh = true;
            for (Entity e: (List<Entity>) cached) {
                // A removed entity invalidates the cached list.
                if (e.m_213877_()) {
                    fresh = false;
                    break;
                }
                // Keep only the entities that still intersect the box.
                if (e.m_20191_().m_82381_(box)) {
                    in.add(e);
                }
            }
            if (fresh) {
                // The whole kept list is stored again, not the filtered copy, so an entity outside
                // today's box can still match later; entities that arrived after the scan stay
                // unseen until the next one.
                goal.bons$keepBand(cached, level, goal.bons$bandUses() + 1);
                return in;
            }
        }
        List<?> found = scan.call(level, type, box);
        goal.bons$keepBand(found, level, 0);
        if (!announced) {
            announce();
        }
        return found;
    }

    /**
     * The second check lets only one thread log even when several saw announced as false.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: ribbits_band_scan_interval: ribbits search for a band to join every {} goal calls", INTERVAL);
    }
}
