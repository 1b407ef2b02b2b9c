package bons.furious.patch.goetyawaken_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Presence gates for entity searches over three GoetyAwaken classes. When the class-count
 * layer says the level holds none of the searched class, the search runs with its walk
 * marked empty.
 *
 * SHADOW mode runs the search in full and reports when it finds an entity anyway:
 *   -Dbons_and_furious.goetyawakenGates.shadow=true
 */
public final class GaGates {
    public static final int NAMELESS_ONE = 0;
    public static final int SORCERER_SERVANT = 1;
    public static final int BOUND_SORCERER = 2;

    /**
     * The array order must match NAMELESS_ONE, SORCERER_SERVANT and BOUND_SORCERER. The position
     * indexes Indices.OF and SEEN, and picks the bit in announced.
     */
    static final String[] NAMES = {
            "com.k1sak1.goetyawaken.common.entities.hostile.undead.necromancer.NamelessOne",
            "com.k1sak1.goetyawaken.common.entities.ally.illager.SorcererServant",
            "com.k1sak1.goetyawaken.common.entities.ally.undead.BoundSorcerer"
    };

    static final String KEY = "goetyawaken_scan_presence_gates";
    private static final String EXPLAIN =
            "the search walks no entity sections while the client level holds no ";

    public static volatile boolean gates = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.goetyawakenScanPresenceGates", "true"));
    /**
     * This is true only when the property equals "true", in any case. So shadow mode is off by
     * default, unlike gates.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.goetyawakenGates.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** How often a search was marked empty. */
    public static long marked;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * This caches matched Class objects by kind, so repeat searches use an identity check instead
     * of a name comparison.
     */
    private static final Class<?>[] SEEN = new Class[NAMES.length];
    private static volatile int announced;

    /** Each class's tracked index in the layer; an untracked class keeps -1. */
    private static final class Indices {
        static final int[] OF = new int[NAMES.length];

        static {
            for (int k = 0; k < NAMES.length; k++) {
                OF[k] = EntityPresenceLink.trackedIndex(NAMES[k]);
            }
        }
    }

    private GaGates() {
    }

    /** The kind {@link #scan} acts on, or -1. */
    public static int markableKind(Object level, Class<?> base) {
        int kind = gates ? kindOf(base) : -1;
        // The kind is checked first so Indices is only touched for a gated class. An untracked
        // class keeps -1, which none rejects.
        return kind >= 0 && level instanceof Level l && EntityPresenceLink.none(l, Indices.OF[kind]) ? kind : -1;
    }

    /** Runs the search for a kind that {@link #markableKind} already accepted. */
    public static List scanMarked(int kind, Object level, Class<?> base, Object box,
                                  Operation<List> original) {
        announce(kind);
        // Shadow mode never marks; it runs the full search and only compares.
        if (SHADOW) {
            return shadow(kind, original.call(level, base, box), level);
        }
        // When the mark is refused, the search runs plainly and there is nothing to unmark.
        if (!EntityPresenceLink.markEmpty(KEY, level, base, Indices.OF[kind])) {
            return original.call(level, base, box);
        }
        marked++;
        // The unmark runs in finally, so the mark is cleared even when the search throws.
        try {
            return original.call(level, base, box);
        } finally {
            EntityPresenceLink.unmark();
        }
    }

    public static List scan(Object level, Class<?> base, Object box, Operation<List> original) {
        int kind = markableKind(level, base);
        return kind < 0 ? original.call(level, base, box)
                : scanMarked(kind, level, base, box, original);
    }

    /** Index of the class in NAMES, or -1; classes already matched are remembered in SEEN. */
    private static int kindOf(Class<?> base) {
        if (base == null) {
            return -1;
        }
        Class<?>[] seen = SEEN;
        for (int i = 0; i < seen.length; i++) {
            if (seen[i] == base) {
                return i;
            }
        }
        String name = base.getName();
        for (int i = 0; i < NAMES.length; i++) {
            if (name.equals(NAMES[i])) {
                seen[i] = base;
                return i;
            }
        }
        return -1;
    }

    private static void announce(int kind) {
        // Each kind logs once. A lock-free check comes first, then a recheck under the lock, and
        // the log call stays outside the lock.
        if ((announced & (1 << kind)) != 0) {
            return;
        }
        synchronized (GaGates.class) {
            if ((announced & (1 << kind)) != 0) {
                return;
            }
            announced |= 1 << kind;
        }
        // This prints the simple name after the last dot. For example, the first entry logs
        // "NamelessOne".
        LOGGER.info("Bons and Furious: {}: {}{}", KEY, EXPLAIN + NAMES[kind].substring(NAMES[kind].lastIndexOf('.') + 1),
                SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
    }

    private static List shadow(int kind, List list, Object level) {
        SHADOW_CHECKS.incrementAndGet();
        for (Object entity : list) {
            // Part entities are not a mismatch; only the first whole entity is reported.
            if (entity instanceof PartEntity) {
                continue;
            }
            // Only the first 20 mismatches are logged, but the counter keeps counting past that.
            if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
                        KEY, SHADOW_MISMATCHES.get(), level, NAMES[kind], entity);
            }
            // Each call counts at most one mismatch, however many whole entities the list holds.
            break;
        }
        // The list is returned unchanged, so shadow mode does not alter the search result.
        return list;
    }
}
