/*
 * Decides, at wrapped entity-search call sites, whether a search may skip walking entity sections
 * because the count layer reports that the level holds none of a gate's classes. Each entry point
 * checks its system-property flag and a Level target, and all but deeplingCanUse also ask the
 * layer; it then arms a skip through EntityPresenceLink, runs the wrapped operation and unmarks in
 * a finally block, except caribouScan, which returns a new empty list instead. Gate numbers index
 * the parallel tables CLASSES, KEYS, SEEN and Indices.OF. In shadow mode the wrapped search runs
 * in full, and its result is checked against the gate's prediction and mismatches are counted.
 */
package bons.furious.patch.mod_scan_presence_gates;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The gates of group {@code mod_scan_presence_gates}, on top of the entity class count layer:
 *
 * <ol>
 * <li>{@code borninchaos_minion_scan_presence_gate}: the Born in Chaos minion searches over
 *     {@code Entity} walk no entity sections while the level holds none of the minions.</li>
 * <li>{@code cataclysm_deepling_ride_presence_gate}: a riding or dry Deepling's Coralssus
 *     search walks no entity sections, its canUse being false either way.</li>
 * <li>{@code cnc_caribou_dash_presence_gate}: the Caribou search is answered with an empty list
 *     while the level holds no CaribouEntity.</li>
 * </ol>
 *
 * {@code -Dbons_and_furious.<flag>=false} turns a gate off,
 * {@code -Dbons_and_furious.modScanGates.shadow=true} runs the searches in full and counts the
 * mismatches.
 */
public final class ModScanGates {
    /**
     * Gate numbers index CLASSES, KEYS, SEEN and Indices.OF, so the order of these constants must
     * match the order of those arrays.
     */
    public static final int BIC_BONESCALLER = 0;
    public static final int BIC_MISSIONARY = 1;
    public static final int BIC_PUMPKIN = 2;
    public static final int BIC_SPIDER = 3;
    public static final int DEEPLING = 4;
    public static final int CARIBOU = 5;

    /**
     * Classes are matched by name string, so they need not be loadable here; the same strings are
     * the keys looked up in the count layer.
     */
    public static final String BABY_SKELETON = "net.mcreator.borninchaosv.entity.ControlledBabySkeletonEntity";
    public static final String SPIRITUAL_ASSISTANT = "net.mcreator.borninchaosv.entity.ControlledSpiritualAssistantEntity";
    public static final String MR_PUMPKIN = "net.mcreator.borninchaosv.entity.MrPumpkinControlledEntity";
    public static final String BABY_SPIDER = "net.mcreator.borninchaosv.entity.BabySpiderControlledEntity";
    public static final String CORALSSUS = "com.github.L_Ender.cataclysm.entity.InternalAnimationMonster.Coralssus_Entity";
    public static final String CARIBOU_ENTITY = "net.imasillylittleguy.cnc.entity.CaribouEntity";

    /**
     * Per gate, the names that must all be absent for a skip. The first name is the one the
     * searched class must carry in names, and the one whose index markEmpty receives. Gate 0 lists
     * two names, so both must be absent.
     */
    static final String[][] CLASSES = {
            {BABY_SKELETON, SPIRITUAL_ASSISTANT},
            {BABY_SKELETON},
            {MR_PUMPKIN},
            {BABY_SPIDER},
            {CORALSSUS},
            {CARIBOU_ENTITY}
    };
    /**
     * The group name for each gate is passed to the skip and printed in log lines; the four minion
     * gates share one name.
     */
    static final String BIC_KEY = "borninchaos_minion_scan_presence_gate";
    static final String[] KEYS = {
            BIC_KEY, BIC_KEY, BIC_KEY, BIC_KEY,
            "cataclysm_deepling_ride_presence_gate",
            "cnc_caribou_dash_presence_gate"
    };

    /**
     * Volatile so that a write from another thread turns a gate off for later searches.
     */
    public static volatile boolean borninchaos = flag("borninchaosMinionScanPresenceGate");
    public static volatile boolean deepling = flag("cataclysmDeeplingRidePresenceGate");
    public static volatile boolean caribou = flag("cncCaribouDashPresenceGate");
    /**
     * Boolean.getBoolean reads the property as true only for the text "true", ignoring case.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.modScanGates.shadow");

    /**
     * Atomic because shadow checks may run on several threads; mismatch also reads the count to
     * cap its log lines.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /** Plain counters of the searches marked empty and marked unused. */
    public static long markedEmpty;
    public static long markedUnused;
    /** The Caribou answers served without walking. */
    public static long answered;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /** Per gate, the searched class once matched against the gate's class name. */
    private static final Class<?>[] SEEN = new Class<?>[CLASSES.length];
    /**
     * A bit set of the announce messages already logged, with one bit per number passed to
     * announce.
     */
    private static volatile int announced;

    private ModScanGates() {
    }

    /**
     * An absent property or any value other than "false" in any case leaves the gate on; for
     * example, -Dbons_and_furious.cncCaribouDashPresenceGate=FALSE turns it off.
     */
    private static boolean flag(String point) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + point, "true"));
    }

    /** Tracked indices of the site's class names, resolved once against the layer. */
    private static final class Indices {
        /**
         * Held in a nested class, so the layer lookups run on first access to Indices.OF and not
         * when ModScanGates loads. An entry of -1 means the layer does not track that name.
         */
        static final int[][] OF = new int[CLASSES.length][];

        static {
            for (int i = 0; i < CLASSES.length; i++) {
                OF[i] = new int[CLASSES[i].length];
                for (int j = 0; j < CLASSES[i].length; j++) {
                    OF[i][j] = EntityPresenceLink.trackedIndex(CLASSES[i][j]);
                }
            }
        }
    }

    /**
     * True only if every listed name reports none. A -1 index makes EntityPresenceLink.none answer
     * false, so an untracked name or an absent layer keeps the stock search. For gate 0, one
     * ControlledSpiritualAssistantEntity in the level is enough to return false.
     */
    private static boolean noneOf(int gate, Level level) {
        for (int index : Indices.OF[gate]) {
            if (!EntityPresenceLink.none(level, index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by exact name, so subclasses do not pass. After the first match the Class is cached,
     * and later calls compare references only. A different Class with the same name fails the
     * reference test, passes the name test and replaces the cache.
     */
    private static boolean names(int gate, Class<?> searched) {
        if (searched == null) {
            return false;
        }
        if (SEEN[gate] == searched) {
            return true;
        }
        if (!searched.getName().equals(CLASSES[gate][0])) {
            return false;
        }
        SEEN[gate] = searched;
        return true;
    }

    /**
     * The read outside the lock skips locking once the bit is set. The recheck inside the lock
     * lets only one thread set the bit, so each message is logged once.
     */
    private static void announce(int bit, String group, String gated) {
        if ((announced & (1 << bit)) != 0) {
            return;
        }
        synchronized (ModScanGates.class) {
            if ((announced & (1 << bit)) != 0) {
                return;
            }
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}{}", group, gated,
                SHADOW ? " (SHADOW MODE: the search runs in full and is checked)" : "");
    }

    /** A searched object belongs to the site's classes (superclass chain by name). */
    private static boolean isSiteClass(int gate, Object found) {
        // Walks the superclass chain, so an instance of a subclass of a site class counts as a
        // find; interfaces are not checked.
        for (Class<?> c = found.getClass(); c != null; c = c.getSuperclass()) {
            for (String name : CLASSES[gate]) {
                if (c.getName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void mismatch(String group, String reason) {
        // Every mismatch is counted, but only the first 20 are logged.
        if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: {}", group,
                    SHADOW_MISMATCHES.get(), reason);
        }
    }

    /** The Born in Chaos minion searches over Entity. */
    public static List minionScan(int gate, Object target, Class<?> entityClass,
                                  Object selector, Object box, Operation<List> original) {
        // Only searches whose class is exactly Entity.class are gated; searches for any other
        // class fall through to the plain call at the end.
        if (borninchaos && entityClass == Entity.class
                && target instanceof Level level && noneOf(gate, level)) {
            announce(BIC_BONESCALLER, BIC_KEY,
                    "the items' minion searches walk no entity sections while the level holds none"
                    + " of the minions they tame");
            // The full list is returned unchanged, so behaviour matches the stock path. The first
            // site-class member found is reported and stops the check.
            if (SHADOW) {
                List full = original.call(target, entityClass, selector, box);
                SHADOW_CHECKS.incrementAndGet();
                for (Object found : full) {
                    if (found != null && isSiteClass(gate, found)) {
                        mismatch(BIC_KEY, "the layer says " + target + " holds no minion of procedure "
                                + gate + ", the search found " + found);
                        break;
                    }
                }
                return full;
            }
            // When the skip cannot be armed, this falls through to the same unmarked call below.
            if (EntityPresenceLink.markUnused(BIC_KEY, target, Entity.class)) {
                markedUnused++;
                // The finally block clears the mark even when the call throws, so the mark cannot
                // carry over into a later search.
                try {
                    return original.call(target, entityClass, selector, box);
                } finally {
                    EntityPresenceLink.unmark();
                }
            }
        }
        return original.call(target, entityClass, selector, box);
    }

    /** The Deepling's Coralssus search in canUse. */
    public static boolean deeplingCanUse(boolean movesWithLiquid, Object target,
                                         Class<?> coralssus, Operation<Boolean> original) {
        // There is no presence check here: only movesWithLiquid, the flag and a Level target
        // decide.
        if (movesWithLiquid && deepling && target instanceof Level) {
            // Bit 6 keeps this message apart from the Deepling scan message, which scan logs under
            // bit 7.
            announce(6, KEYS[DEEPLING], "a riding or dry Deepling's Coralssus search walks"
                    + " no entity sections (its canUse is false either way)");
            if (SHADOW) {
                boolean full = original.call();
                SHADOW_CHECKS.incrementAndGet();
                // The gate assumes canUse is false here, so a true answer counts as a mismatch.
                if (full) {
                    mismatch(KEYS[DEEPLING], "a riding or dry Deepling's canUse answered true in "
                            + target);
                }
                return full;
            }
            if (EntityPresenceLink.markUnused(KEYS[DEEPLING], target, coralssus)) {
                markedUnused++;
                try {
                    return original.call();
                } finally {
                    EntityPresenceLink.unmark();
                }
            }
        }
        return original.call();
    }

    /**
     * Entries that are PartEntity instances are not treated as mismatches; the first entry of any
     * other kind is reported, and the rest of the list is not checked.
     */
    private static List shadowEmpty(int gate, List full, Object target) {
        SHADOW_CHECKS.incrementAndGet();
        for (Object found : full) {
            if (!(found instanceof PartEntity<?>)) {
                mismatch(KEYS[gate], "the layer says " + target + " holds no " + CLASSES[gate][0]
                        + ", the search found " + found);
                break;
            }
        }
        return full;
    }

    /** A search for one gated class, marked empty while the level holds none of it. */
    public static List scan(boolean gated, int gate, Object target, Class<?> searched,
                            Object box, Operation<List> original) {
        if (gated && names(gate, searched) && target instanceof Level level && noneOf(gate, level)) {
            announce(gate == DEEPLING ? 7 : 8, KEYS[gate], "the search walks no entity sections while the level"
                    + " holds no " + CLASSES[gate][0].substring(CLASSES[gate][0].lastIndexOf('.') + 1));
            if (SHADOW) {
                return shadowEmpty(gate, original.call(target, searched, box), target);
            }
            // Only the first name's index is passed on. If markEmpty answers false, because the
            // index is -1 or the skip is unreachable, the search runs unmarked below.
            if (EntityPresenceLink.markEmpty(KEYS[gate], target, searched, Indices.OF[gate][0])) {
                markedEmpty++;
                try {
                    return original.call(target, searched, box);
                } finally {
                    EntityPresenceLink.unmark();
                }
            }
        }
        return original.call(target, searched, box);
    }

    /** The Caribou search, answered empty while the level holds no CaribouEntity. */
    public static List caribouScan(Object target, Class<?> searched, Object box, Object predicate,
                                   Operation<List> original) {
        // Unlike scan, this path never runs the wrapped search outside shadow mode.
        if (caribou && names(CARIBOU, searched) && target instanceof Level level
                && noneOf(CARIBOU, level)) {
            announce(8, KEYS[CARIBOU],
                    "the search is answered without walking while the level holds no CaribouEntity");
            if (SHADOW) {
                return shadowEmpty(CARIBOU, original.call(target, searched, box, predicate), target);
            }
            // A plain counter that is not synchronized.
            answered++;
            level.m_46473_().m_6174_("getEntities");
            // A new mutable list on each call, so no caller shares the returned list with another.
            return new ArrayList<>();
        }
        return original.call(target, searched, box, predicate);
    }
}
