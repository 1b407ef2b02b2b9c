package bons.furious.patch.goetyhostility_coo49;

import com.Polarice3.Goety.api.entities.IOwned;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Goety Hostility scan guards: the Squall Golem's wake-up scan and the Wildfire's drop probe.
 */
public final class GhScans
{
    static final String SQUALL_KEY = "goetyhostility_squall_golem_scan_skip";
    static final String PROBE_KEY = "goetyhostility_wildfire_drop_probe_lean";

    /** A Squall Golem with a target no longer walks the entities around it. */
    public static volatile boolean squall = flag("goetyhostilitySquallGolemScanSkip");

    /** The Wildfire's drop probe stops at the first solid block below it. */
    public static volatile boolean probe = flag("goetyhostilityWildfireDropProbeLean");

    public static long marked;
    public static long probes;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedSquall;
    private static volatile boolean announcedProbe;
    /**
     * Holds only the last class that passed. Classes that fail are asked of PURE_LOOP, which keeps
     * its own per-class answer.
     */
    private static Class<?> pureClass;

    /* One-entry cache in front of PURE_LOOP for the last class that passed. */
    private static boolean pure(Class<?> type)
    {
        if (type == pureClass) {
            return true;
        }
        if (!PURE_LOOP.get(type)) {
            return false;
        }
        pureClass = type;
        return true;
    }

    /* An unowned enemy whose target getter is Mob's own. */
    private static final ClassValue<Boolean> PURE_LOOP = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type)
        {
            try {
                return Enemy.class.isAssignableFrom(type) && !IOwned.class.isAssignableFrom(type)
                        && type.getMethod("m_5448_").getDeclaringClass() == Mob.class;
            } catch (Throwable e) {
                return false;
            }
        }
    };

    private GhScans() {}

    private static boolean flag(String name)
    {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    public static List squallScan(Object golem, Level level, Class<?> type, Object box, Operation<List> vanilla)
    {
        // All four conditions must hold: the switch is on, the class is pure, the mob has a
        // target, and the mark was taken. Otherwise the scan runs unmarked.
        if (squall && golem instanceof Mob mob && pure(golem.getClass())
                && mob.m_5448_() != null
                && EntityPresenceLink.markUnused(SQUALL_KEY, level, type)) {
            marked++;
            if (!announcedSquall) {
                announcedSquall = true;
                LOGGER.info("Bons and Furious: {}: a Squall Golem with a target no longer walks the entities around it for a wake-up check whose answer it ignores",
                        SQUALL_KEY);
            }
            try {
                // The scan still runs while the mark is set.
                return vanilla.call(level, type, box);
            } finally {
                // The finally block clears the mark even when the scan throws, so it cannot leak
                // into later walks.
                EntityPresenceLink.unmark();
            }
        }
        return vanilla.call(level, type, box);
    }

    /** True when the eight blocks from the entity's position downwards are all air. */
    public static boolean steepDropBelow(Entity entity)
    {
        if (!announcedProbe) {
            announcedProbe = true;
            LOGGER.info("Bons and Furious: {}: the Wildfire's drop probe stops at the first solid block",
                    PROBE_KEY);
        }
        probes++;
        var level = entity.m_9236_();
        var block = entity.m_20183_();
        int x = block.m_123341_();
        int y = block.m_123342_();
        int z = block.m_123343_();
        // One mutable position is reused for all eight reads.
        var at = new BlockPos.MutableBlockPos();
        // Checks y down to y-7. For y = 64 that is 64 through 57. The first block that is not air
        // ends the probe with false.
        for (int i = 0; i < 8; i++) {
            if (!level.m_8055_(at.m_122178_(x, y - i, z)).m_60795_()) {
                return false;
            }
        }
        return true;
    }
}
