/*
 * Decides whether an entity search for one tornado class, identified by its name, may run while a
 * presence mark is held, and otherwise falls back to the level's plain search. tornadoSearch is
 * the single entry point: names matches the class, Index resolves the tracked slot, and
 * EntityPresenceLink supplies the presence check and the markEmpty/unmark pair. In shadow mode
 * nothing is marked; searches the layer reports as empty still run in full, and any real hit
 * counts as a mismatch.
 */
package bons.furious.patch.legendaryspellbooks_coo49;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LsTornadoGate {
    public static final String KEY = "legendary_spellbooks_tornado_presence_gate";
    public static final String TORNADO = "net.miauczel.legendary_monsters.entity.AnimatedMonster.Projectile.Tornado";

    /**
     * On unless the property reads "false", in any letter case; volatile, so the next search sees
     * a change made from another thread.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.legendarySpellbooksTornadoPresenceGate", "true"));

    /**
     * Read once at class load, and on only when the property is "true".
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.legendarySpellbooksTornadoPresenceGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Counts the searches that ran while the mark was held.
     */
    public static long markedEmpty;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile int announced;
    /**
     * The last class accepted by names, so later calls can match it by identity before comparing
     * names.
     */
    private static volatile Class<?> seen;

    private LsTornadoGate() {
    }

    // Resolved lazily, on the first tornado search
    private static final class Index {
        static final int TORNADO_INDEX = EntityPresenceLink.trackedIndex(TORNADO);
    }

    // Logs each message bit once
    private static void announce(int bit, String message) {
        // The test and the set happen under the lock, so only one caller logs a given bit; the log
        // call itself runs outside the lock.
        synchronized (LsTornadoGate.class) {
            if ((announced & (1 << bit)) != 0) {
                return;
            }
            announced |= 1 << bit;
        }
        LOGGER.info("Bons and Furious: {}: {}", KEY, message);
    }

    private static boolean names(Class<?> seen) {
        if (seen == null) {
            return false;
        }
        if (seen == LsTornadoGate.seen) {
            return true;
        }
        if (!TORNADO.equals(seen.getName())) {
            return false;
        }
        LsTornadoGate.seen = seen;
        return true;
    }

    public static List tornadoSearch(Level level, Class entityClass, AABB aabb) {
        if (!enabled || !names(entityClass)) {
            return level.m_45976_(entityClass, aabb);
        }
        int index = Index.TORNADO_INDEX;
        // A negative index means the class has no tracked slot, so every search stays full.
        if (index < 0) {
            return level.m_45976_(entityClass, aabb);
        }
        if (SHADOW) {
            if (!EntityPresenceLink.none(level, index)) {
                return level.m_45976_(entityClass, aabb);
            }
            announce(0, "SHADOW MODE: the tornado searches of the living tick run in full and are checked");
            List list = level.m_45976_(entityClass, aabb);
            SHADOW_CHECKS.incrementAndGet();
            for (Object o : list) {
                if (o instanceof PartEntity) {
                    continue;
                }
                // The loop breaks after the first non-part entity, so each search counts at most
                // one mismatch; warnings stop after the twentieth.
                long mismatch = SHADOW_MISMATCHES.incrementAndGet();
                if (mismatch <= 20) {
                    LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no tornado, the search found {}", KEY, mismatch, level, o);
                }
                break;
            }
            return list;
        }
        if (!EntityPresenceLink.markEmpty(KEY, level, entityClass, index)) {
            return level.m_45976_(entityClass, aabb);
        }
        markedEmpty++;
        // This unlocked check of bit 1 (value 2) avoids taking the lock in announce once the
        // notice has been logged.
        if ((announced & 2) == 0) {
            announce(1, "the living tick's tornado search walks no entity sections while the level holds no tornado");
        }
        // The finally clears the mark even if the search throws, so the mark never outlives this
        // call.
        try {
            return level.m_45976_(entityClass, aabb);
        } finally {
            EntityPresenceLink.unmark();
        }
    }
}
