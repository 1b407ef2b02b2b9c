/*
 * Two hooks for Geomancy Plus code: caster answers a type test for its casting tick, and
 * grandmasterSearch wraps its grandmaster entity searches. The search wrapper asks
 * EntityPresenceLink for the grandmaster's tracked index once, then on each call asks whether the
 * level holds none. If the level holds none, the wrapper either marks the search empty around the
 * original call or, in shadow mode, runs it and counts results that contradict the layer. Every
 * path calls the original operation once and returns its list, and the switches, counters and
 * one-time log bits are shared static state.
 */
package bons.furious.patch.gtbcsgeomancy_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The gates of the Geomancy Plus group.
 *
 * <ul>
 *   <li><b>gtbcs_geomancy_caster_effect_precheck</b> - lets the casting tick skip
 *       entities that are not spell casting mobs.</li>
 *   <li><b>gtbcs_geomancy_grandmaster_spawn_presence_gate</b> - while the entity
 *       class count layer reports no grandmaster in the level, the grandmaster spawn
 *       searches are marked empty for the entity walk. In shadow mode the searches
 *       run in full and their results are checked against the layer.</li>
 * </ul>
 */
public final class GeomancyGates {
    private GeomancyGates() {
    }

    /** Wiring identifier of the caster effect precheck. */
    public static final String PRECHECK_KEY = "gtbcs_geomancy_caster_effect_precheck";
    /** Wiring identifier of the grandmaster spawn-presence gate. */
    public static final String GATE_KEY = "gtbcs_geomancy_grandmaster_spawn_presence_gate";

    /** Class name of the grandmaster entity. */
    public static final String GRANDMASTER =
            "com.gametechbc.gtbcs_geomancy_plus.entity.mobs.geo_grandmaster.GeoGrandmasterEntity";

    /** Runtime switch, default on. */
    public static volatile boolean precheck =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.gtbcsGeomancyCasterEffectPrecheck", "true"));
    /** Runtime switch, default on. */
    public static volatile boolean gate =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.gtbcsGeomancyGrandmasterSpawnPresenceGate", "true"));

    /** Shadow compare, off unless the system property is set. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.gtbcsGeomancyGrandmasterSpawnPresenceGate.shadow");

    /**
     * Number of shadow searches run while the layer reported no grandmaster.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /**
     * Number of shadow searches that found a non-part entity; each search adds at most one.
     */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Number of searches run while marked empty.
     */
    public static long markedEmpty;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Bits of the one-time announcements already logged. */
    private static volatile int announced;

    /**
     * Tests and sets the bit under the class lock so each message is logged once even with
     * concurrent callers; the log call itself runs outside the lock.
     */
    private static void announce(int bit, String message) {
        synchronized (GeomancyGates.class) {
            if ((announced & (1 << bit)) != 0) return;
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}", message);
    }

    /**
     * False for a living entity that is not an {@code AbstractSpellCastingMob};
     * true for spell casting mobs and for a null target.
     */
    public static boolean caster(LivingEntity target) {
        if (target != null && !(target instanceof AbstractSpellCastingMob)) {
            // Unlocked read of bit 0 (mask 1) lets later calls skip the lock; announce checks the
            // bit again under it.
            if ((announced & 1) == 0) {
                announce(0, PRECHECK_KEY + " applies "
                        + "(Geomancy Plus' casting tick asks entities that are not spell casting mobs for no effect)");
            }
            return false;
        }
        return true;
    }

    /**
     * Holder class: GRANDMASTER_INDEX is computed on first use, the first time a search names the
     * grandmaster, and stays fixed afterwards.
     */
    private static final class Index {
        static final int GRANDMASTER_INDEX = EntityPresenceLink.trackedIndex(GRANDMASTER);
    }

    /** Null until a search named the grandmaster class. */
    private static volatile Class<?> seen;

    /**
     * Matches by name so this code needs no compile-time link to the grandmaster class, then
     * caches that Class so later calls match by identity.
     */
    private static boolean names(Class<?> baseClass) {
        if (baseClass == null) {
            return false;
        }
        if (baseClass == seen) {
            return true;
        }
        if (GRANDMASTER.equals(baseClass.getName())) {
            seen = baseClass;
            return true;
        }
        return false;
    }

    /**
     * Wraps the grandmaster spawn rule's entity searches. While the layer reports no
     * grandmaster in the level, the search is marked empty for the entity walk.
     */
    public static List grandmasterSearch(Level level, Class<?> baseClass, AABB box, Operation<List> original) {
        if (gate && level != null && names(baseClass)) {
            int idx = Index.GRANDMASTER_INDEX;
            // The layer does not track the grandmaster or cannot be reached, so the search runs
            // stock.
            if (idx < 0) {
                return original.call(level, baseClass, box);
            }
            if (SHADOW) {
                // Shadow mode checks only the searches the gate would have marked; the others fall
                // to the stock call below.
                if (EntityPresenceLink.none(level, idx)) {
                    announce(1, GATE_KEY
                            + ": SHADOW MODE: the grandmaster spawn searches run in full and are checked");
                    List out = original.call(level, baseClass, box);
                    SHADOW_CHECKS.incrementAndGet();
                    // Part entities are skipped; the first other entity counts one mismatch and
                    // ends the loop, and only mismatches 1 to 20 are logged.
                    for (Object e : out) {
                        if (e instanceof PartEntity<?>) {
                            continue;
                        }
                        long n = SHADOW_MISMATCHES.incrementAndGet();
                        if (n <= 20) {
                            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no "
                                    + "grandmaster, the spawn search found {}", GATE_KEY, n,
                                    level, e);
                        }
                        break;
                    }
                    return out;
                }
                return original.call(level, baseClass, box);
            }
            // A false answer leaves the search unmarked, and it runs stock below.
            if (EntityPresenceLink.markEmpty(GATE_KEY, level, baseClass, idx)) {
                markedEmpty++;
                // Mask 4 is bit 2, the bit announce sets for this message.
                if ((announced & 4) == 0) {
                    announce(2, GATE_KEY
                            + ": the grandmaster spawn rule's search walks no entity sections while the level holds no grandmaster");
                }
                // The finally runs unmark even when the original search throws, so the mark is
                // paired with this one call.
                try {
                    return original.call(level, baseClass, box);
                } finally {
                    EntityPresenceLink.unmark();
                }
            }
            return original.call(level, baseClass, box);
        }
        return original.call(level, baseClass, box);
    }
}
