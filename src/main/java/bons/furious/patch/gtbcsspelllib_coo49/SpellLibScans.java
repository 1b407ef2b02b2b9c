/*
 * scan wraps SpellLib's entity searches and passes through unchanged every search whose class is
 * not in NAMES. For a listed class it maps the class to its position in NAMES, takes the layer
 * index fixed for that position and asks whether the level holds none. If the level holds none, it
 * counts shadow mismatches in shadow mode and otherwise marks the search empty around the original
 * call. Every path calls the original operation once and returns its list.
 */
package bons.furious.patch.gtbcsspelllib_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The SpellLib group: SpellLib's searches for its screen effect entities (screen
 * shake, following screen shake, screen flash, power inversion) are marked empty
 * for the entity walk while the entity class count layer reports none of the
 * searched class in the level. In shadow mode the searches run in full and their
 * results are checked against the layer.
 */
public final class SpellLibScans {
    private SpellLibScans() {
    }

    /** Wiring identifier. */
    public static final String KEY = "gtbcs_spell_lib_shake_scan_presence_gate";

    /** The searched entity classes. */
    static final String[] NAMES = {
        "com.gametechbc.spelllib.entity.misc.GSLScreenShakeEntity",
        "com.gametechbc.spelllib.entity.misc.GSLFollowingScreenShakeEntity",
        "com.gametechbc.spelllib.entity.misc.GSLScreenFlashEntity",
        "com.gametechbc.spelllib.entity.misc.GSLPowerInversionEntity",
    };

    /**
     * Holder class: the four index lookups run on first use and stay fixed; if the layer tracked
     * only the first two names, OF would hold two indices followed by -1 and -1.
     */
    private static final class Indices {
        /** Layer index per entry of NAMES, -1 where the layer does not track it. */
        static final int[] OF = new int[NAMES.length];
        static {
            for (int i = 0; i < NAMES.length; i++) {
                OF[i] = EntityPresenceLink.trackedIndex(NAMES[i]);
            }
        }
    }

    /** Runtime switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.gtbcsSpellLibShakeScanPresenceGate", "true"));

    /** Shadow compare, off unless the system property is set. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.gtbcsSpellLibShakeScanPresenceGate.shadow");

    /**
     * Shadow searches run while the layer reported none of the searched class.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /**
     * Shadow searches that found a non-part entity, at most one per search.
     */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Searches run while marked empty.
     */
    public static long markedEmpty;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Resolved classes in the order of NAMES. */
    private static final Class<?>[] SEEN = new Class<?>[NAMES.length];

    /**
     * Set by the first announce so the message is logged once.
     */
    private static volatile boolean announced;

    /**
     * Returns the position in NAMES, which also indexes SEEN and Indices.OF, or -1. The identity
     * loop answers cached classes without reading a name, and the name loop fills the cache; the
     * first call for GSLScreenFlashEntity, for example, stores its class in SEEN[2] and returns 2.
     */
    private static int kind(Class<?> baseClass) {
        if (baseClass == null) {
            return -1;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (SEEN[i] == baseClass) {
                return i;
            }
        }
        String name = baseClass.getName();
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                SEEN[i] = baseClass;
                return i;
            }
        }
        return -1;
    }

    private static void announce() {
        if (announced) {
            return;
        }
        announced = true;
        LOGGER.info("Bons and Furious: {}: SpellLib's screen effect searches walk no entity sections while "
                + "the client level holds none of the searched effect entities{}", KEY,
                SHADOW ? " (SHADOW MODE: the searches run in full and are compared)" : "");
    }

    /** Wraps SpellLib's searches for its screen effect entities. */
    public static List scan(Level level, Class<?> baseClass, AABB box, Operation<List> original) {
        if (enabled && level != null) {
            int kind = kind(baseClass);
            // Not a listed effect class, so the search runs stock and Indices is not touched.
            if (kind < 0) {
                return original.call(level, baseClass, box);
            }
            int idx = Indices.OF[kind];
            // Unlike the Geomancy gate, announce here runs in both modes, and only when the layer
            // reports none.
            if (idx >= 0 && EntityPresenceLink.none(level, idx)) {
                announce();
                if (SHADOW) {
                    List out = original.call(level, baseClass, box);
                    SHADOW_CHECKS.incrementAndGet();
                    // Part entities are passed over; the first other entity counts one mismatch
                    // and stops the loop, and logging stops after 20.
                    for (Object e : out) {
                        if (e instanceof PartEntity<?>) {
                            continue;
                        }
                        long n = SHADOW_MISMATCHES.incrementAndGet();
                        if (n <= 20) {
                            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
                                    KEY, n, level, NAMES[kind], e);
                        }
                        break;
                    }
                    return out;
                }
                // If the mark is refused, the search runs stock below; on success unmark follows
                // in finally even when the search throws.
                if (EntityPresenceLink.markEmpty(KEY, level, baseClass, idx)) {
                    markedEmpty++;
                    try {
                        return original.call(level, baseClass, box);
                    } finally {
                        EntityPresenceLink.unmark();
                    }
                }
            }
            // Reached when the class is untracked, when the layer reports some present, or when
            // the mark was refused.
            return original.call(level, baseClass, box);
        }
        return original.call(level, baseClass, box);
    }
}
