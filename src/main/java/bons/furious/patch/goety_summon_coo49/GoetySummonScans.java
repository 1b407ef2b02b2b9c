/*
 * Wraps the entity search of two summon-check scans. Each call asks the walk layer for an unused
 * mark under the group's key, then counts the accepted mark and logs it the first time. It runs
 * the stock search and releases the mark afterwards. When the mark is refused, the search runs
 * unchanged and nothing is counted.
 */
package bons.furious.patch.goety_summon_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The idle-necromancer summon-check scans of Goety and Cataclysm. When the walk layer
 * accepts the mark, the wrapped entity search runs with the walk marked unused.
 */
public final class GoetySummonScans {
    public static final int GOETY = 0;
    public static final int CATACLYSM = 1;

    /**
     * Indexed by GOETY and CATACLYSM. idle reads KEYS[group], so any other group value throws
     * ArrayIndexOutOfBoundsException.
     */
    static final String[] KEYS = {
            "goety_summon_goal_scan_after_check",
            "goety_cataclysm_summon_goal_scan_after_check"
    };

    public static volatile boolean goety = flag("goetySummonGoalScanAfterCheck");
    public static volatile boolean cataclysm = flag("goetyCataclysmSummonGoalScanAfterCheck");

    /** How often each group's scan was marked. */
    public static long markedGoety, markedCataclysm;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile int announced;

    private GoetySummonScans() {
    }

    private static boolean flag(String name) {
        // Only the text "false", in any case, turns a flag off. An absent property or any other
        // value, such as "no", leaves it on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    public static List idle(int group, Level level, Class<?> clazz, Object box, Object predicate,
                            Operation<List> original) {
        if (!EntityPresenceLink.markUnused(KEYS[group], level, clazz)) {
            return original.call(level, clazz, box, predicate);
        }
        if (group == GOETY) {
            markedGoety++;
        } else {
            markedCataclysm++;
        }
        // Bit 0 stands for Goety and bit 1 for Cataclysm. A group's message is logged on its first
        // marked scan and skipped while its bit stays set.
        if ((announced & (1 << group)) == 0) {
            announced |= 1 << group;
            LOGGER.info("Bons and Furious: {}: an idle necromancer's summon check no longer walks the "
                    + "entities around it for a count it cannot use", KEYS[group]);
        }
        try {
            return original.call(level, clazz, box, predicate);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
