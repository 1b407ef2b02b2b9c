package bons.furious.patch.forge_listener_guard;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** The guarded Forge dispatcher: walks the listener array with each guarded
 *  listener's cached verdict beside it, so a listener proven to return at
 *  once is not called, and an unarmed one is called normally and then
 *  armed. */
public final class GuardedDispatch {

    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The whole-patch switch, bons_and_furious.forgeListenerPrologueGuard.
     *  Off makes every post the original post. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.forgeListenerPrologueGuard", "true"));

    /** Shadow verification: a would-be skip is still called, and the
     *  listener's prologue is probed to confirm it returns at once;
     *  mismatches are counted and the first twenty logged.
     *  Enable with -Dbons_and_furious.forgeListenerPrologueGuard.shadow=true. */
    public static final boolean SHADOW = java.lang.Boolean.getBoolean(
            "bons_and_furious.forgeListenerPrologueGuard.shadow");
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_CHECKS =
            new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_MISMATCHES =
            new java.util.concurrent.atomic.AtomicLong();
    public static final java.util.concurrent.atomic.AtomicLong SHADOW_UNPROBED =
            new java.util.concurrent.atomic.AtomicLong();

    /** The dispatches the guard avoided; counted only while countSkips is set. */
    public static final java.util.concurrent.atomic.AtomicLong SKIPS =
            new java.util.concurrent.atomic.AtomicLong();

    /** Harness hook: the bus a harness binds in place of the Forge bus. */
    static volatile java.util.function.Supplier<IEventBus> testBus;

    /** The per-site memo of the last listener array and its table, backed
     *  by TABLES under LOCK. */
    private static final Slot[] SLOTS = new Slot[Sites.COUNT];

    private static final Object LOCK = new Object();

    private record Slot(java.lang.ref.WeakReference<IEventListener[]> array, GuardTable table) {}

    /** Guard tables by listener array; the weak keys die with the array. */
    private static final Map<IEventListener[], GuardTable> TABLES =
            new java.util.WeakHashMap<>();

    /** The bound bus's internals, written before bus is published. */
    private static BusInternals BI;

    private static volatile IEventBus bus;
    private static volatile boolean initDone;
    private static volatile boolean announced;

    private GuardedDispatch() {}

    /** HARNESS ONLY: bind the given bus afresh, enabled, with every memo
     *  and table cleared. */
    public static synchronized void harnessBus(IEventBus b) {
        testBus = () -> b;
        bus = null;
        initDone = false;
        BI = null;
        enabled = true;
        for (int i = 0; i < SLOTS.length; i++) SLOTS[i] = null;
        synchronized (LOCK) { TABLES.clear(); }
        GuardTable.resetMemo();
        bons.furious.patch.forge_listener_guard.ListenerCensus.reset();
    }

    /** The wrapped post: dispatches through the guard on the bound bus,
     *  otherwise calls the original post. */
    public static boolean post(int site, IEventBus b, Event event,
            Operation<Boolean> original) {
        // The b == bus test lets every post after binding skip the synchronized ready(). A site
        // marked foreign always runs the original post.
        if (!enabled || Sites.FOREIGN[site] || (b != bus && !ready(b))) {
            return original.call(b, event);
        }
        return dispatch(site, (EventBus) b, event);
    }

    /** Decide the bus once, on the first hooked post: only the Forge bus
     *  with readable internals is bound; anything else turns the guard off. */
    static synchronized boolean ready(IEventBus b) {
        // Once initDone is set, only the first bus ever bound passes. Any later bus, or any bus
        // after a failed bind, gets the original post.
        if (b == bus) return true;
        if (initDone) return false;
        initDone = true;
        String[] reason = new String[1];
        IEventBus forge = BusInternals.forgeBus();
        BusInternals bi = b == forge
                ? BusInternals.of(b, reason) : null;
        // Overwrites any reason of() gave, since of() was not called for a bus other than Forge's.
        if (b != forge) reason[0] = "posted to another bus";
        if (bi == null) {
            enabled = false;
            LOGGER.warn("Bons and Furious: forge_listener_prologue_guard stays off"
                    + " ({}); every listener is called as shipped", reason[0]);
            return false;
        }
        // BI is written before the volatile write of bus. A thread that sees bus in post()
        // therefore sees BI as well.
        BI = bi;
        bus = b;
        return true;
    }

    /** Forge's post, with the guarded listeners read through the table's
     *  skip and pend sets. */
    static boolean dispatch(int site, EventBus self, Event event) {
        BusInternals bi = BI;
        // A shut-down bus dispatches nothing and reports the event as not canceled.
        if ((boolean) BusInternals.SHUTDOWN.getVolatile(self)) return false;
        if (bi.checkTypes && !bi.baseType.isInstance(event)) {
            throw new IllegalArgumentException(
                    "Cannot post event of type " + event.getClass().getSimpleName()
                    + " to this event. Must match type: " + bi.baseType.getSimpleName());
        }
        IEventListener[] listeners = event.getListenerList().getListeners(bi.busId);
        GuardTable table = table(site, listeners, event, bi);
        GuardTable.Compiled[] compiled = table.guards;

        /* Any failure while deriving the sets leaves them null, and every
         *  listener is then called as shipped. */
        long[] skip = null, pend = null;
        GuardTable.Holder h = null;
        int g = -1;
        // skip and pend are set together and only when g >= 0. So pend is read below only when
        // skip is non-null, and h is non-null whenever a set bit is seen.
        if (table.guarded > 0) try {
            g = table.index(event);
            if (g >= 0) {
                h = table.holder(event);
                GuardTable.Sets sets = table.sets(h, g, event);
                skip = sets.skip;
                pend = sets.pend;
            }
        } catch (Throwable disposed) {
            pend = null;
            skip = null;
        }

        boolean trackPhases = bi.trackPhases;
        boolean refreshed = false;
        int index = 0, length = listeners.length;
        try {
            for (; index < length; ++index) {
                IEventListener listener = listeners[index];
                // Phase markers are EventPriority instances in the array. They are called only
                // when the bus tracks phases.
                if (trackPhases || listener.getClass() != EventPriority.class) {
                    if (skip != null) {
                        // Java masks a long shift to its low six bits. For index 70: word 1, bit
                        // 1L << 6.
                        int word = index >>> 6;
                        long bit = 1L << index;
                        if ((skip[word] & bit) != 0L) {
                            if (!SHADOW) {
                                if (countSkips) SKIPS.incrementAndGet();
                                continue;
                            }
                            /* Shadow mode: probe it, then call it anyway. */
                            GuardTable.Compiled c0 = compiled[index];
                            // Probed only while the clauses still match. A guard that no longer
                            // matches is simply called below.
                            if (c0.match(event, h.bits) >= 0) {
                                shadow(c0.guard, listener, event);
                            }
                        } else if ((pend[word] & bit) != 0L) {
                            GuardTable.Compiled c = compiled[index];
                            int which = c.match(event, h.bits);
                            if (which >= 0) {
                                GuardTable.ListenerGuard guard = c.guard;
                                if (!guard.armed[which]) {
                                    /* Unarmed: call it, then arm it unless a
                                     *  canceled post kept it from running. */
                                    boolean canceled = event.isCanceled();
                                    // A canceled event keeps a listener that ignores canceled
                                    // events from running. Such a call proves nothing, so it must
                                    // not arm.
                                    boolean armable = !guard.cancelCheck
                                            || !canceled || guard.receiveCanceled;
                                    listener.invoke(event);
                                    // An entry whose clause has an instance-of test (inst) arms
                                    // only when h.subject is set.
                                    if (armable && (h.subject || !c.inst[which])) {
                                        arm(guard, which);
                                        refreshed = true;
                                    }
                                    // Already called above, so the common invoke below is skipped.
                                    continue;
                                }
                                /* Armed already: the sets are stale. */
                                refreshed = true;
                                if (!SHADOW) continue;
                                shadow(guard, listener, event);
                            }
                        }
                    }
                    listener.invoke(event);
                }
            }
        } catch (Throwable throwable) {
            /* Forge's handler sees the failure, then it is rethrown unchanged. */
            bi.handler.handleException(self, event, listeners, index, throwable);
            throw sneaky(throwable);
        }
        // Only a normal completion refreshes; a throwing listener leaves the sets as they were.
        // refreshed implies g >= 0 and h non-null.
        if (refreshed) table.refresh(h, g, event);
        return event.isCanceled();
    }

    /** Arm one guard entry; the first arm of the process is announced once. */
    private static void arm(GuardTable.ListenerGuard guard, int which) {
        guard.armed[which] = true;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: forge_listener_prologue_guard applies (Forge event listeners"
                    + " that return at once are no longer called; first: {}){}",
                    guard.name, SHADOW ? " - shadow verification on" : "");
        }
    }

    /** One probe of one guarded listener's prologue; no refresh and no arm,
     *  whatever the probe said. */
    private static void shadow(GuardTable.ListenerGuard guard,
            IEventListener listener, Event event) {
        // With shadow on, this runs for every guarded skip, so it counts every check.
        long n = SHADOW_CHECKS.incrementAndGet();
        /* A heartbeat at 1000 checks and at every power of ten after it. */
        if (n >= 1000L && isPowerOfTen(n)) {
            LOGGER.info("Bons and Furious: forge_listener_prologue_guard shadow:"
                    + " {} checks, {} mismatches, {} without a probe",
                    n, SHADOW_MISMATCHES.get(), SHADOW_UNPROBED.get());
        }
        MethodHandle probe = bons.furious.patch.forge_listener_guard.PrologueProbe.probeFor(guard);
        if (probe == null) {
            SHADOW_UNPROBED.incrementAndGet();
            return;
        }
        boolean early;
        try {
            early = bons.furious.patch.forge_listener_guard.PrologueProbe.run(
                    probe, guard, listener, event);
        } catch (Throwable t) {
            // A probe that throws counts as a mismatch, not as an early return.
            early = false;
        }
        if (!early) {
            long w = SHADOW_MISMATCHES.incrementAndGet();
            // The counter keeps rising past 20; only the log lines stop.
            if (w <= 20L) {
                LOGGER.warn("Bons and Furious: forge_listener_prologue_guard shadow"
                        + " mismatch #{}: {} would have been skipped for {} but its own"
                        + " code does not return at once", w, guard.name,
                        event.getClass().getSimpleName());
            }
        }
    }

    /**
     * Strips trailing zeros: 1000 goes to 100, 10, 1, which is true; 1200 stops at 12, false; 0
     * gives false.
     */
    private static boolean isPowerOfTen(long n) {
        while (n >= 10L && n % 10L == 0L) n /= 10L;
        return n == 1L;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T { throw (T) t; }

    private static GuardTable table(int site, IEventListener[] listeners, Event event,
            BusInternals bi) {
        // Lock-free fast path. Slot is immutable, so a racy read sees either a whole old slot or a
        // whole new one. site must be below 12.
        Slot slot = SLOTS[site];
        if (slot != null && slot.array.get() == listeners
                && slot.table.eventClass == event.getClass()) return slot.table;
        GuardTable table;
        synchronized (LOCK) {
            // Arrays hash and compare by identity, so each distinct listener array has its own
            // table.
            table = TABLES.get(listeners);
            /* A table built for another event class on the same array is rebuilt. */
            if (table == null || table.eventClass != event.getClass()) {
                table = GuardTable.build(listeners, event, bi.factory);
                TABLES.put(listeners, table);
                /* The per-event table report, at DEBUG only. */
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Bons and Furious: forge_listener_prologue_guard: {}"
                            + " ({} listeners, {} guarded):\n  {}",
                            event.getClass().getName(), listeners.length, table.guarded,
                            String.join("\n  ", table.report));
                }
            }
        }
        // Written outside LOCK. Racing sites can only replace one valid memo with another.
        SLOTS[site] = new Slot(new java.lang.ref.WeakReference<>(listeners), table);
        return table;
    }

    /** HARNESS: the per-listener report of the table for this event's
     *  listener array, building the table when it is missing. */
    public static List<String> report(Event event) {
        BusInternals bi = BI;
        IEventListener[] listeners = event.getListenerList().getListeners(bi.busId);
        synchronized (LOCK) {
            GuardTable t = TABLES.get(listeners);
            if (t == null || t.eventClass != event.getClass()) {
                t = GuardTable.build(listeners, event, bi.factory);
                TABLES.put(listeners, t);
            }
            return t.report;
        }
    }

    /** HARNESS: for every guarded listener whose clauses match the live
     *  event, probe its prologue - {verdict, name, armed state}. */
    static List<String[]> probeAll(Event event) {
        BusInternals bi = BI;
        IEventListener[] listeners = event.getListenerList().getListeners(bi.busId);
        GuardTable t;
        synchronized (LOCK) { t = TABLES.get(listeners); }
        List<String[]> out = new ArrayList<>();
        if (t == null || t.eventClass != event.getClass()) return out;
        /* The subject's profile bits, read as the dispatcher reads them. */
        long bits = 0;
        if (t.profile != null) {
            Object subjectVal = EventFacts.read(t.subjectFact, event);
            // A null subject reads as no profile bits. Otherwise only the first long word of the
            // class's profile is used.
            bits = subjectVal == null ? 0 : t.profile.get(subjectVal.getClass())[0];
        }
        for (int i = 0; i < t.guards.length; i++) {
            GuardTable.Compiled c = t.guards[i];
            if (c == null) continue;
            int v = c.match(event, bits);
            if (v < 0) continue;
            java.lang.invoke.MethodHandle probe =
                    bons.furious.patch.forge_listener_guard.PrologueProbe.probeFor(c.guard);
            String verdict;
            if (probe == null)
                verdict = "unprobed";
            else {
                boolean early;
                try {
                    early = bons.furious.patch.forge_listener_guard.PrologueProbe
                            .run(probe, c.guard, listeners[i], event);
                } catch (Throwable th) {
                    early = false;
                }
                verdict = early ? "early" : "runs";
            }
            out.add(new String[] {verdict, c.guard.name, c.guard.armed[v] ? "armed" : "unarmed"});
        }
        return out;
    }

    /** HARNESS: cross-check the skip and pend sets against a full
     *  per-listener match on the same live event. Returns -1 when no table
     *  exists for the event, else the number of disagreeing decisions.
     *  Reads the sets only; never refreshes or arms. */
    static int setsMismatches(Event event) {
        IEventListener[] listeners = event.getListenerList().getListeners(BI.busId);
        GuardTable t;
        synchronized (LOCK) { t = TABLES.get(listeners); }
        if (t == null || t.eventClass != event.getClass()) return -1;
        // Nothing guarded, or no index for this event, means no decision can disagree.
        if (t.guarded == 0) return 0;
        int g = t.index(event);
        if (g < 0) return 0;
        GuardTable.Holder h = t.holder(event);
        GuardTable.Sets sets = t.sets(h, g, event);
        int bad = 0;
        for (int i = 0; i < t.guards.length; i++) {
            GuardTable.Compiled c = t.guards[i];
            int v = c == null ? -1 : c.match(event, h.bits);
            // Same bit layout as the dispatcher: word i >>> 6, bit i mod 64.
            boolean skipSet = (sets.skip[i >>> 6] & (1L << i)) != 0;
            boolean pendSet = (sets.pend[i >>> 6] & (1L << i)) != 0;
            boolean filtered = v >= 0;
            boolean armed = filtered && c.guard.armed[v];
            /* A skip needs a matching, armed guard. */
            if (skipSet && !armed) bad++;
            /* A pend needs a matching guard. */
            if (pendSet && !filtered) bad++;
            /* A matching guard must be in one of the two sets. */
            if (filtered && !skipSet && !pendSet) bad++;
        }
        return bad;
    }

    /** HARNESS: count the skips in SKIPS. Off by default. */
    static boolean countSkips;

    /** HARNESS: the number of guarded listeners in the table for this
     *  event's listener array, or -1 without a table. */
    public static int guardedCount(Event event) {
        IEventListener[] listeners = event.getListenerList().getListeners(BI.busId);
        synchronized (LOCK) {
            GuardTable t = TABLES.get(listeners);
            return t == null ? -1 : t.guarded;
        }
    }
}
