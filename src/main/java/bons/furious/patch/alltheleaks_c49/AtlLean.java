/*
 * The GC wrappers either call through or, while gcSkip is on, count the skip, log once and return
 * false without calling the original. The close-time clearing and the report-task runs always call
 * through. captureTasks stores the report manager's map for later reads through tasks().
 * spreadDead replaces a dead weak reference's hash with its identity hash while spread is on.
 */
package bons.furious.patch.alltheleaks_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All The Leaks' explicit GCs, dead-reference clearing, report-task runs and Trackable's weak-reference hash, as its
 * mixins route them here. The explicit GCs of a crash report and of a server close are left out
 * ({@code alltheleaks_explicit_gc_skip}); a weak reference whose referent is gone hashes by its own identity, so dead
 * references no longer share one hash ({@code alltheleaks_dead_reference_hash_spread}). The clearing and the report
 * tasks run as before.
 */
public final class AtlLean {
    static final String GC_KEY = "alltheleaks_explicit_gc_skip";
    static final String SPREAD_KEY = "alltheleaks_dead_reference_hash_spread";

    /**
     * Both switches default to on and turn off only when the property reads false in any case; any
     * other value leaves them on. Being volatile, a write from another thread is seen by later
     * calls.
     */
    public static volatile boolean gcSkip = flag("alltheleaksExplicitGcSkip");
    public static volatile boolean spread = flag("alltheleaksDeadReferenceHashSpread");

    /** Explicit GCs left out. */
    public static long gcsSkipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /**
     * Each flag guards a one-time log line, set the first time its switch takes effect.
     */
    private static volatile boolean announcedGc, announcedSpread;
    private static volatile Map<?, ?> tasks;

    private AtlLean() {
    }

    private static boolean flag(String name) {
        // Example: bons_and_furious.alltheleaksExplicitGcSkip=FALSE gives false; an unset property
        // or a value such as no gives true.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** The explicit GC of a crash report: false, as for a GC that did not run, when it is left out. */
    public static boolean crashReportGc(Operation<Boolean> original) {
        return gc(original);
    }

    /** The explicit GC when a server closes. */
    public static boolean worldCloseGc(Operation<Boolean> original) {
        return gc(original);
    }

    private static boolean gc(Operation<Boolean> original) {
        if (!gcSkip) return original.call();
        // The skip is counted before the one-time log, so the first skip is included.
        gcsSkipped++;
        if (!announcedGc) {
            announcedGc = true;
            LOGGER.info("Bons and Furious: {} applies (All The Leaks' explicit GCs on crash reports and server close are left to the JVM)", GC_KEY);
        }
        // On this path the original GC call is never made.
        return false;
    }

    /** The clearing of dead tracked references when a server closes. */
    public static void worldCloseClear(Operation<Void> original) {
        original.call();
    }

    /** Keeps the report manager's task map. */
    public static void captureTasks(Map<?, ?> map) {
        // The caller's map object itself is kept, not a copy, and is read back through tasks().
        tasks = map;
    }

    /** The report manager's task map, null before it was captured. */
    public static Map<?, ?> tasks() {
        return tasks;
    }

    /** One run of a report task. */
    public static void runTask(ReportTaskView task, Runnable run, Map<?, ?> tasks, int currentTick, Operation<Void> original) {
        original.call(run);
    }

    /** The hash of a tracked weak reference: a dead one hashes by its own identity instead of its referent's. */
    public static int spreadDead(int hash, WeakReference<?> key) {
        // The given hash is kept when the switch is off, the key is null or the referent is still
        // live; only a reference whose get() returns null is rehashed.
        if (!spread || key == null || key.get() != null) return hash;
        if (!announcedSpread) {
            announcedSpread = true;
            LOGGER.info("Bons and Furious: {} applies (dead tracked references no longer share one hash)", SPREAD_KEY);
        }
        // identityHashCode depends only on the reference object, not on what it once referred to.
        return System.identityHashCode(key);
    }
}
