package bons.furious.patch.client_shake_gate;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.entity.PartEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Camera-shake entity searches gated on the entity class count layer: when the level holds none of the
 * searched class, the search is marked so that its section walk can be skipped.
 */
public final class ShakeGate {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static final String LAYER = "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts";
    /** Alex's Caves interface, resolved by name through the layer */
    private static final String SHAKES_SCREEN_NAME = "com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen";

    private static final MethodHandle NONE_OF;
    private static final MethodHandle NONE;
    /** The tracked index of {@code ShakesScreen}, or {@code -1} to run in full */
    private static final int SHAKES_SCREEN;

    static {
        MethodHandle none_of = null;
        MethodHandle none = null;
        // -1 keeps the ShakesScreen gate off, because none() refuses a negative index.
        int shakes_screen = -1;
        try {
            Class<?> layer = Class.forName(LAYER, false, ShakeGate.class.getClassLoader());
            MethodHandles.Lookup lk = MethodHandles.lookup();
            none_of = lk.findStatic(layer, "noneOf", MethodType.methodType(boolean.class, Level.class, Class.class));
            none = lk.findStatic(layer, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            // The cast and the String argument match the looked-up type exactly, as invokeExact
            // requires.
            shakes_screen = (int) lk.findStatic(layer, "trackedIndex", MethodType.methodType(int.class, String.class))
                    .invokeExact(SHAKES_SCREEN_NAME);
        } catch (Throwable t) {
            // Drop both handles so every search runs in full
            none_of = null;
            // Both handles are dropped even when only trackedIndex failed, so the gates are on
            // together or off together.
            none = null;
            LOGGER.warn("Bons and Furious: the camera-shake presence gates cannot reach vanilla_entity_class_count_layer ({}); every search runs in full",
                    t.toString());
        }
        NONE_OF = none_of;
        NONE = none;
        SHAKES_SCREEN = shakes_screen;
    }

    /** Per-subscriber switches, each turned off by setting its system property to {@code false}. */
    public static volatile boolean cataclysm = flag("cataclysmShakeScanPresenceGate");
    public static volatile boolean alexscaves = flag("alexscavesShakeScanPresenceGate");
    public static volatile boolean legendaryMonsters = flag("legendaryMonstersShakeScanPresenceGate");
    public static volatile boolean mowziesmobs = flag("mowziesmobsShakeScanPresenceGate");
    public static volatile boolean crypticfoes = flag("crypticfoesShakeScanPresenceGate");
    /** Switch for skipping the marked walks, here and in {@link EntityWalks}. */
    public static volatile boolean walkSkip = flag("entityWalkSkip");

    /**
     * In shadow mode a gated search runs in full and its result is checked for entities the layer
     * said were absent.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.shakeScanPresenceGate.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Observability: searches marked and walks skipped */
    public static long marked, walksSkipped;

    private ShakeGate() {
    }

    private static boolean flag(String name) {
        // Only "false", in any case, turns a switch off. Unset or any other value leaves it on.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Does this level hold no entity of the searched class? False when the layer is unreachable or fails */
    static boolean noneOf(Object level, Class<?> base) {
        if (NONE_OF == null || !(level instanceof Level lv)) return false;
        try {
            return (boolean) NONE_OF.invokeExact(lv, base);
        } catch (Throwable t) {
            return false;
        }
    }

    /** Does this level hold no entity of the tracked class at this index? False on a negative index or failure */
    static boolean none(Object level, int trackedIndex) {
        if (NONE == null || trackedIndex < 0 || !(level instanceof Level lv)) return false;
        try {
            return (boolean) NONE.invokeExact(lv, trackedIndex);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A by-class search over the level. When the gate is on and the level holds none of the class, the
     * search runs marked so that its walk can be skipped (or in full and compared in shadow mode).
     */
    public static List scan(boolean gate, int key, Object level, Class<?> base, Object a, Operation<List> op) {
        // key is an index into KEYS and must be 0 to 4.
        if (gate && noneOf(level, base)) {
            announce(key);
            // Shadow runs unmarked, so no walk is skipped. Only the result is checked.
            if (SHADOW) return shadow(op.call(level, base, a), level, base);
            mark(level, base, -1);
            try {
                return op.call(level, base, a);
            } finally {
                // Clears the mark even when op throws or the walk never consumed it.
                unmark();
            }
        }
        return op.call(level, base, a);
    }

    /**
     * Alex's Caves' search for screen-shaking mobs, gated on the tracked {@code ShakesScreen} index.
     */
    public static List scanShakesScreen(Object level, Class<?> base, Object a, Object b, Operation<List> op) {
        // Only Mob searches are gated. With SHAKES_SCREEN at -1 this always runs in full.
        if (!alexscaves || base != Mob.class || !none(level, SHAKES_SCREEN)) {
            return op.call(level, base, a, b);
        }
        announce(KEY_ALEXSCAVES);
        if (SHADOW) return shadow(op.call(level, base, a, b), level, base);
        // The tracked index makes skipWalk ask none(index) rather than noneOf(Mob).
        mark(level, Mob.class, SHAKES_SCREEN);
        try {
            return op.call(level, base, a, b);
        } finally {
            unmark();
        }
    }

    // Keys for the announcer bitmask
    public static final int KEY_CATACLYSM = 0;
    public static final int KEY_ALEXSCAVES = 1;
    public static final int KEY_LEGENDARY_MONSTERS = 2;
    public static final int KEY_MOWZIESMOBS = 3;
    public static final int KEY_CRYPTICFOES = 4;

    /**
     * One bit per key, so at most 32 keys fit.
     */
    private static volatile int announced;

    private static final String[] KEYS = {
            "cataclysm_shake_scan_presence_gate",
            "alexscaves_shake_scan_presence_gate",
            "legendary_monsters_shake_scan_presence_gate",
            "mowziesmobs_shake_scan_presence_gate",
            "crypticfoes_shake_scan_presence_gate"
    };

    private static void announce(int key) {
        // Lock-free fast path. The check is repeated under the lock so that each key sets its bit
        // and logs only once.
        if ((announced & (1 << key)) != 0) return;
        synchronized (ShakeGate.class) {
            if ((announced & (1 << key)) != 0) return;
            announced |= 1 << key;
        }
        LOGGER.info("Bons and Furious: {}: the camera-shake search walks no entity sections while the client level holds no shake entity{}",
                KEYS[key], SHADOW ? " (SHADOW MODE: the search runs in full and is compared)" : "");
    }

    // --- The mark of the gated search in flight ---

    private static Object markedLevel;
    private static Class<?> markedBase;
    private static int markedIndex;
    private static Thread markedThread;

    /**
     * Marks the gated search on the current thread. A {@code trackedIndex >= 0} is checked again with
     * {@link #none}, {@code -1} with {@link #noneOf} on the marked class.
     */
    private static void mark(Object level, Class<?> base, int trackedIndex) {
        markedLevel = level;
        markedBase = base;
        markedIndex = trackedIndex;
        markedThread = Thread.currentThread();
        marked++;
    }

    private static void unmark() {
        markedLevel = null;
        markedBase = null;
        markedThread = null;
    }

    private static List shadow(List result, Object level, Class<?> base) {
        SHADOW_CHECKS.incrementAndGet();
        for (Object o : result) {
            // Part entities in the result are not counted as mismatches.
            if (o instanceof PartEntity<?>) continue;
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Counts at most one mismatch per search and logs only the first 20.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: camera-shake presence gate SHADOW MISMATCH {}: the layer says {} holds no {}, the search found {}",
                        SHADOW_MISMATCHES.get(), level, base.getName(), o);
            }
            break;
        }
        return result;
    }

    /**
     * Whether this walk belongs to the search marked on the current thread and may be skipped. The mark
     * is consumed by the first matching walk, and the layer is asked again before skipping.
     */
    public static boolean skipWalk(Object level, EntityTypeTest<?, ?> test) {
        // With walkSkip off, the mark is left in place and scan's finally clears it.
        if (markedThread != Thread.currentThread() || !walkSkip) return false;
        // Level and m_142225_() are compared by identity with the marked ones.
        if (markedLevel != level || test.m_142225_() != markedBase) return false;
        int idx = markedIndex;
        Class<?> baseClass = markedBase;
        // Consumed before the recheck, so at most one walk per search is ever skipped.
        unmark();
        // A negative index means the mark came from scan and is rechecked by class.
        boolean empty = idx < 0 ? noneOf(level, baseClass) : none(level, idx);
        if (!empty) return false;
        walksSkipped++;
        return true;
    }
}
