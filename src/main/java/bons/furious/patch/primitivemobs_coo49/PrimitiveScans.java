/*
 * Returns true, letting villagers receive Primitive Mobs' flee-from-goblins goal, only when the
 * property turns the patch off; otherwise returns false and logs one info line on first use.
 */
package bons.furious.patch.primitivemobs_coo49;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PrimitiveScans {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.primitivemobsSkipVillagerGoblinAvoid", "true"));

    private static volatile boolean announced;

    private PrimitiveScans() {}

    public static boolean addVillagerGoblinAvoid() {
        if (!enabled) {
            return true;
        }
        if (!announced) {
            announce();
        }
        return false;
    }

    /**
     * The synchronized recheck keeps concurrent first calls to a single log line, while the
     * unsynchronized read in the caller avoids locking on later calls.
     */
    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: primitivemobs_skip_villager_goblin_avoid: villagers no longer get Primitive Mobs' flee-from-goblins goal");
    }
}
