package bons.furious.patch.client_shake_gate;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-thread marks for entity searches whose section walk may be left out: EMPTY marks while the level
 * holds none of the searched class, UNUSED marks when the search's result is not used.
 */
public final class EntityWalks {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Loaded without initializing it; any failure to find the class or its none(Level, int) leaves
     * NONE null.
     */
    private static final String LAYER = "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts";
    private static final MethodHandle NONE;

    /** Number of live marks across all threads, so leaveOut can return early without the ThreadLocal. */
    private static final AtomicInteger ACTIVE = new AtomicInteger();

    /** The search the current thread is inside, if any. */
    private static final class Mark {
        boolean live;
        int kind;
        int index;
        Object level;
        Class<?> base;
    }

    /**
     * One reusable Mark per thread, so placing a mark allocates nothing after the first time.
     */
    private static final ThreadLocal<Mark> MARK = ThreadLocal.withInitial(Mark::new);

    /** Keys already announced in the log. */
    private static final Map<String, Boolean> ANNOUNCED = new ConcurrentHashMap<>();

    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.entityWalkMarks.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Observability: marks placed, and walks left out for each kind of mark */
    public static long marked, leftOutEmpty, leftOutUnused;

    static {
        MethodHandle none = null;
        try {
            Class<?> layer = Class.forName(LAYER, false, EntityWalks.class.getClassLoader());
            none = MethodHandles.lookup().findStatic(layer, "none",
                    MethodType.methodType(boolean.class, Level.class, int.class));
        } catch (Throwable t) {
            // With NONE null, none() always returns false, so markEmpty never places a mark.
            LOGGER.warn("Bons and Furious: vanilla_entity_walk_skip cannot reach vanilla_entity_class_count_layer ({}); EMPTY marks are refused", t.toString());
        }
        NONE = none;
    }

    /** Mark kinds */
    public static final int EMPTY = 1, UNUSED = 2;

    private EntityWalks() {
    }

    private static boolean none(Object level, int trackedIndex) {
        if (NONE == null || trackedIndex < 0 || !(level instanceof Level lv)) return false;
        try {
            // invokeExact needs the exact types: Level and int in, boolean out. Hence the Level
            // pattern and the cast.
            return (boolean) NONE.invokeExact(lv, trackedIndex);
        } catch (Throwable t) {
            // A failing layer counts as "not empty", so the walk runs.
            return false;
        }
    }

    private static boolean place(String key, int kind, Object level, Class<?> base, int trackedIndex, String message) {
        Mark mark = MARK.get();
        // Marks do not nest: the outer mark stays and the inner search runs unmarked.
        if (mark.live) return false; // a mark is already in place on this thread
        mark.kind = kind;
        mark.level = level;
        mark.base = base;
        mark.index = trackedIndex;
        mark.live = true;
        // Every live mark is counted once here and uncounted once, either in unmark or in
        // leaveOut.
        ACTIVE.incrementAndGet();
        marked++;
        // Logs once per key across threads. A null key places the mark without logging.
        if (key != null && ANNOUNCED.putIfAbsent(key, Boolean.TRUE) == null) {
            LOGGER.info("Bons and Furious: {}: {}{}", key, message,
                    SHADOW ? " (SHADOW MODE: entityWalkMarks never leaves a walk out)" : "");
        }
        return true;
    }

    /**
     * Marks the coming search as EMPTY when the layer says the level holds none of the tracked class.
     */
    public static boolean markEmpty(String key, Object level, Class<?> base, int trackedIndex) {
        if (!ShakeGate.walkSkip || base == null) return false;
        if (!none(level, trackedIndex)) return false;
        return place(key, EMPTY, level, base, trackedIndex, "its search walks no entity sections while the level holds none of the searched class");
    }

    /**
     * Marks the coming search as UNUSED: its result is not used, so its walk may be left out.
     */
    public static boolean markUnused(String key, Object level, Class<?> base) {
        if (!ShakeGate.walkSkip || base == null || !(level instanceof Level)) return false;
        return place(key, UNUSED, level, base, -1, "its search walks no entity sections when its result is not used");
    }

    /** Clears this thread's mark, if any. */
    public static void unmark() {
        Mark mark = MARK.get();
        // leaveOut may already have consumed the mark; this check keeps ACTIVE from being
        // decremented twice.
        if (!mark.live) return;
        mark.live = false;
        mark.level = null;
        mark.base = null;
        ACTIVE.decrementAndGet();
    }

    /** Whether this walk over the level for the given type test belongs to a marked search and may be left out. */
    public static boolean leaveOut(Object level, EntityTypeTest<?, ?> filter) {
        // Nonzero can mean another thread's mark, so this thread's own mark is still checked
        // below.
        if (ACTIVE.get() == 0) return false; // no mark anywhere
        Mark mark = MARK.get();
        // Level and m_142225_() are compared by identity with what was marked.
        if (!mark.live || mark.level != level || filter.m_142225_() != mark.base) return false;
        int kind = mark.kind;
        int index = mark.index;
        // The first matching walk consumes the mark, whether or not it is left out
        mark.live = false;
        mark.level = null;
        mark.base = null;
        ACTIVE.decrementAndGet();
        // The mark is gone even if walkSkip was turned off after it was placed.
        if (!ShakeGate.walkSkip) return false;
        // An EMPTY mark is checked again against the layer before the walk is left out
        if (kind == EMPTY && !none(level, index)) return false;
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            return false;
        }
        if (kind == EMPTY) leftOutEmpty++; else leftOutUnused++;
        return true;
    }
}
