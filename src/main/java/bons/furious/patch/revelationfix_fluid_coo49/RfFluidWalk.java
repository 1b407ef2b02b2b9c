package bons.furious.patch.revelationfix_fluid_coo49;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Decides whether RevelationFix's walk-on-fluid scan can be skipped for an entity, based on the listeners the census reports for the event.
 */
public final class RfFluidWalk {
    static final String KEY = "revelationfix_fluid_walk_scan";
    static final String ARMOR_LISTENER = "com.mega.revelationfix.common.event.handler.ArmorEventsHandler|standOnFluidEventEvent"
        + "|(Lcom/mega/revelationfix/api/event/entity/StandOnFluidEvent;)V";
    static final String EVENT = "com.mega.revelationfix.api.event.entity.StandOnFluidEvent";

    /** Kill switch. -Dbons_and_furious.revelationfixFluidWalkScan=false restores the stock scan. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.revelationfixFluidWalkScan", "true"));

    /**
     * Read once when the class initialises; setting the property later has no effect.
     */
    static final boolean COUNT = Boolean.getBoolean("bons_and_furious.revelationfixFluidWalkScan.count");

    /** Scans skipped. Written only when -Dbons_and_furious.revelationfixFluidWalkScan.count=true. */
    public static long skipped;

    /** Non-players kept between census re-reads; an idle miss then costs the stock path plus only a decrement. */
    static final int RECHECK = 256;

    /** Remaining non-players to keep before re-reading the census. */
    public static int standAside;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Whether the line announcing that the switch engaged has been logged. */
    private static boolean announced;

    private RfFluidWalk() {}

    // Holder for the census watch, created on first use.
    private static final class Watch {
        /**
         * Computed on the first census read and kept for good; null when the event class cannot be
         * loaded, which makes mask answer -1.
         */
        static final Object CENSUS = make();

        private static Object make() {
            try {
                return ListenerCensusLink.watch(
                    Class.forName(EVENT, false, RfFluidWalk.class.getClassLoader()),
                    new String[] {ARMOR_LISTENER});
            } catch (Throwable t) {
                return null;
            }
        }
    }

    /** True when no listener needs this entity's walk-on-fluid scan. */
    public static boolean skip(Entity entity) {
        // Players are never skipped and never use up the stand-aside count.
        if (!enabled || entity instanceof Player) {
            return false;
        }
        // After a refusal, the next RECHECK non-players take the stock path without touching the
        // census. With RECHECK 256, the census is read again on the 257th.
        if (standAside > 0) {
            standAside--;
            return false;
        }
        long mask = ListenerCensusLink.mask(Watch.CENSUS);
        // Only masks 0 and 1 allow the skip. Any other value, including -1 when the census is
        // unreachable, starts a stand-aside run.
        if (mask != 0L && mask != 1L) {
            standAside = RECHECK;
            return false;
        }
        if (COUNT) {
            skipped++;
        }
        // Unlocked first check; announce checks again under the lock, so the line is logged once.
        if (!announced) {
            announce();
        }
        return true;
    }

    private static synchronized void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {}: RevelationFix's walk-on-fluid scan no longer runs for entities no listener can stand on fluid", KEY);
    }
}
