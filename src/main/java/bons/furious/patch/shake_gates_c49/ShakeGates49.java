/*
 * Gates searches for screen-shake and fog entities, and one client render list, on the class-count
 * layer reached through EntityPresenceLink. Mixin handlers call scan, scanShakesScreen or
 * renderList and pass an Operation for the original call. A gate fires only when its flag is on,
 * the class matches its slot and the layer reports none of that class in the level. A fired search
 * runs with a walk-skip mark held until it returns; a fired render list is replaced by an empty
 * list. SHADOW mode instead runs the original and logs disagreements, and each slot's first firing
 * is logged once.
 */
package bons.furious.patch.shake_gates_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Group shake_gates_c49, the runtime half of the mixins. Each gated entity search is handed
 * to the walk skip while the class-count layer reports no entity of the gated class in the
 * level; the skyfall render list is replaced by an empty one while no Ignivorus is present.
 */
public final class ShakeGates49 {
    /**
     * Slot numbers that index NAMES, KEYS, SEEN and Indices.OF, and give each slot's bit in
     * announced; MYTHS and MYTHS_LEGACY name the same class but log and mark under different keys.
     */
    public static final int DODOS = 0;
    public static final int EEEAB = 1;
    public static final int FROM_THE_SHADOWS = 2;
    public static final int MYTHS = 3;
    public static final int CNC_WECHUGE = 4;
    public static final int SD_SHAKES = 5;
    public static final int SD_IGNIVORUS = 6;
    public static final int MYTHS_LEGACY = 7;
    /**
     * Exact class names for the slot checks in names() and for the layer's trackedIndex lookup;
     * isIgnivorus also accepts subclasses of the Ignivorus entry.
     */
    static final String[] NAMES = {
            "com.github.dodo.dodosmobs.entity.effect.ScreenShake_Entity",
            "com.eeeab.eeeabsmobs.sever.entity.effect.EntityCameraShake",
            "net.sonmok14.fromtheshadows.server.entity.projectiles.ScreenShakeEntity",
            "com.ovinter.mythsandlegends.entity.effects.EffectScreenShake",
            "net.imasillylittleguy.cnc.entity.WechugeEntity",
            "com.leon.saintsdragons.server.entity.interfaces.ShakesScreen",
            "com.leon.saintsdragons.server.entity.dragons.ignivorus.Ignivorus",
            "com.ovinter.mythsandlegends.entity.effects.EffectScreenShake",
    };
    /**
     * Per-slot labels, passed to markEmpty as the owner and printed in every log line.
     */
    static final String[] KEYS = {
            "dodosmobs_shake_scan_presence_gate",
            "eeeabsmobs_shake_scan_presence_gate",
            "fromtheshadows_shake_scan_presence_gate",
            "mythsandlegends_shake_scan_presence_gate",
            "cnc_wechuge_fog_scan_presence_gate",
            "saintsdragons_shake_scan_presence_gate",
            "saintsdragons_skyfall_scan_presence_gate",
            "mythsandlegends_legacy_shake_scan_presence_gate",
    };

    /**
     * Read on each call, so setting one to false later turns its gate off for later searches.
     */
    public static volatile boolean dodosmobs = flag("dodosmobsShakeScanPresenceGate");
    public static volatile boolean eeeabsmobs = flag("eeeabsmobsShakeScanPresenceGate");
    public static volatile boolean fromtheshadows = flag("fromtheshadowsShakeScanPresenceGate");
    public static volatile boolean mythsandlegends = flag("mythsandlegendsShakeScanPresenceGate");
    public static volatile boolean mythsandlegendsLegacy = flag("mythsandlegendsLegacyShakeScanPresenceGate");
    public static volatile boolean cncWechuge = flag("cncWechugeFogScanPresenceGate");
    public static volatile boolean saintsdragons = flag("saintsdragonsShakeScanPresenceGate");
    public static volatile boolean saintsdragonsSkyfall = flag("saintsdragonsSkyfallScanPresenceGate");

    /** SHADOW mode: the gated scans run in full and their result is checked against the layer's answer. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shakeGates49.shadow");
    /**
     * Totals across all slots: checks counts every shadow comparison, mismatches counts every
     * disagreement, including those past the twenty that get logged.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Count searches that ran under a walk-skip mark and render loops replaced by an empty list.
     */
    public static long marked;
    public static long loopsSkipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Last class matched per slot, so later checks compare references instead of names.
     */
    private static final Class<?>[] SEEN = new Class[NAMES.length];
    /**
     * One bit per slot; the eight slots fit in an int.
     */
    private static volatile int announced;

    private ShakeGates49() {
    }

    /**
     * An absent property reads as "true", so a gate is on; only "false" in any case turns it off,
     * and any other value such as "no" leaves it on.
     */
    private static boolean flag(String id) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + id, "true"));
    }

    /** Tracked indices of NAMES, resolved once. */
    private static final class Indices {
        /**
         * Filled the first time a gate reaches the layer, not when ShakeGates49 loads; an entry of
         * -1 makes none() false and keeps that slot on the original code.
         */
        static final int[] OF = new int[NAMES.length];

        static {
            for (int i = 0; i < NAMES.length; i++) OF[i] = EntityPresenceLink.trackedIndex(NAMES[i]);
        }
    }

    /** Matches the class by name, caching the matched class per slot. */
    private static boolean names(int idx, Class<?> cls) {
        // A null class never matches, so the original call runs.
        if (cls == null) return false;
        if (SEEN[idx] == cls) return true;
        if (!cls.getName().equals(NAMES[idx])) return false;
        SEEN[idx] = cls;
        return true;
    }

    private static void announce(int idx) {
        // The unlocked read skips the lock once a slot is logged; the second check under the lock
        // keeps two threads from logging the same slot twice.
        int mask = 1 << idx;
        if ((announced & mask) != 0) return;
        synchronized (ShakeGates49.class) {
            if ((announced & mask) != 0) return;
            announced |= mask;
        }
        if (idx == SD_IGNIVORUS) {
            LOGGER.info("Bons and Furious: {}: the skyfall screen effect skips its loop over every client entity while the client level holds no Ignivorus{}",
                    KEYS[idx], SHADOW ? " (SHADOW MODE: the loop runs in full and is compared)" : "");
        } else {
            // Prints the simple class name, so "...effect.ScreenShake_Entity" becomes
            // "ScreenShake_Entity".
            LOGGER.info("Bons and Furious: {}: the search walks no entity sections while the client level holds no {}{}",
                    KEYS[idx], NAMES[idx].substring(NAMES[idx].lastIndexOf('.') + 1),
                    SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
        }
    }

    /** Logs the first entity found by a search the layer predicted empty, and returns the result unchanged. */
    @SuppressWarnings("unchecked")
    private static List shadow(int idx, List truth, Object self) {
        // Only the first hit that is not a part entity counts as a mismatch, and the loop then
        // stops.
        SHADOW_CHECKS.incrementAndGet();
        for (Object rawHit : truth) {
            if (rawHit instanceof PartEntity) continue; // parts are not counted against the layer
            if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
                        KEYS[idx], SHADOW_MISMATCHES.get(), self, NAMES[idx], rawHit);
            }
            break;
        }
        return truth;
    }

    /** True when the object is a Level and the layer reports no entity of the slot's class in it. */
    private static boolean none(int idx, Object level) {
        // A self that is not a Level makes the gate fail, so the original call runs.
        return level instanceof Level lvl && EntityPresenceLink.none(lvl, Indices.OF[idx]);
    }

    /** Gates a search called with the level, the entity class and one further argument. */
    public static List scan(boolean enabled, int idx, Object self,
                            Class<?> cls, Object a, Operation<List> real) {
        // The conditions run from cheapest to dearest, so the layer is queried only for matching
        // classes; when markEmpty refuses, the original runs with no mark, and unmark runs only
        // after a mark was taken.
        if (enabled && names(idx, cls) && none(idx, self)) {
            announce(idx);
            if (SHADOW) return shadow(idx, real.call(self, cls, a), self);
            if (!EntityPresenceLink.markEmpty(KEYS[idx], self, cls, Indices.OF[idx])) return real.call(self, cls, a);
            marked++;
            try {
                // The original still runs; finally releases the mark even when the search throws.
                return real.call(self, cls, a);
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return real.call(self, cls, a);
    }

    /** Gates a search called with the level, the entity class and two further arguments. */
    public static List scan(boolean enabled, int idx, Object self,
                            Class<?> cls, Object a, Object b,
                            Operation<List> real) {
        // Same steps as the one-argument form, with the extra argument passed through.
        if (enabled && names(idx, cls) && none(idx, self)) {
            announce(idx);
            if (SHADOW) return shadow(idx, real.call(self, cls, a, b), self);
            if (!EntityPresenceLink.markEmpty(KEYS[idx], self, cls, Indices.OF[idx])) return real.call(self, cls, a, b);
            marked++;
            try {
                return real.call(self, cls, a, b);
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return real.call(self, cls, a, b);
    }

    /** Saints Dragons' ShakesScreen search, gated when it looks for Mob. */
    public static List scanShakesScreen(Object self, Class<?> type, Object a, Object b,
                                        Operation<List> real) {
        // Only an exact Mob.class request is gated, so a subclass of Mob always takes the original
        // search.
        if (saintsdragons && type == Mob.class && none(SD_SHAKES, self)) {
            announce(SD_SHAKES);
            if (SHADOW) return shadow(SD_SHAKES, real.call(self, type, a, b), self);
            if (!EntityPresenceLink.markEmpty(KEYS[SD_SHAKES], self, Mob.class, Indices.OF[SD_SHAKES])) return real.call(self, type, a, b);
            marked++;
            try {
                return real.call(self, type, a, b);
            } finally {
                EntityPresenceLink.unmark();
            }
        }
        return real.call(self, type, a, b);
    }

    /** Skyfall render list: empty while the client level holds no Ignivorus. */
    public static Iterable renderList(Object self, Operation<Iterable> real) {
        // Outside SHADOW mode the original is never called and the loop sees no entities.
        if (saintsdragonsSkyfall && none(SD_IGNIVORUS, self)) {
            announce(SD_IGNIVORUS);
            if (SHADOW) {
                Iterable truth = real.call(self);
                SHADOW_CHECKS.incrementAndGet();
                // Walks every element of the real list and checks each class chain, so a subclass
                // of Ignivorus also counts as a mismatch.
                for (Object e : truth) {
                    if (e != null && isIgnivorus(e.getClass())) {
                        if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                            LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the layer says {} holds no Ignivorus, the client entity list holds {}",
                                    KEYS[SD_IGNIVORUS], SHADOW_MISMATCHES.get(), self, e);
                        }
                        break;
                    }
                }
                return truth;
            }
            // The empty list stands in for the real list of client entities.
            loopsSkipped++;
            return Collections.emptyList();
        }
        return real.call(self);
    }

    private static boolean isIgnivorus(Class<?> cls) {
        // Climbs from the class through each superclass to Object, matching by name so the class
        // never has to be loaded here.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(NAMES[SD_IGNIVORUS])) return true;
        }
        return false;
    }
}
