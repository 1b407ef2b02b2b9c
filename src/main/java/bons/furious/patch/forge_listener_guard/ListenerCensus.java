package bons.furious.patch.forge_listener_guard;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraftforge.eventbus.ListenerList;
import net.minecraftforge.eventbus.api.EventListenerHelper;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventListener;

import org.objectweb.asm.Type;

/** Watches the Forge bus's listener array for an event class and reports,
 *  once per distinct array, how many real listeners it holds and which of
 *  an allowed set of untransformed methods they are.
 *
 *  bons_and_furious.forgeListenerCensus, default on. */
public final class ListenerCensus {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.forgeListenerCensus", "true"));

    /** Verdicts computed; one per distinct array, not per post. */
    public static final AtomicLong VERDICTS = new AtomicLong();

    private static volatile BusInternals bi;
    private static volatile boolean resolved;
    private ListenerCensus() {}

    static synchronized void reset() {
        bi = null;
        resolved = false;
    }

    /** The Forge bus's internals, resolved once; a failure is logged once
     *  and leaves the census off. */
    private static BusInternals bus() {
        // Resolved at most once until reset(). A failed resolve stays null and is not retried, so
        // the warning is logged once.
        if (bi == null && !resolved) synchronized (ListenerCensus.class) {
            if (!resolved) {
                String[] reason = new String[1];
                bi = BusInternals.of(BusInternals.forgeBus(), reason);
                resolved = true;
                if (bi == null) GuardedDispatch.LOGGER.warn(
                        "Bons and Furious: the Forge listener census is unavailable ({});"
                        + " the switches that ask it run as shipped", reason[0]);
            }
        }
        return bi;
    }

    /** A watch on the listener list of one event class, with up to 63
     *  allowed listener methods; null when the census is off or the input
     *  is unusable. */
    public static Object watch(Class<?> event, String[] allowed) {
        try {
            if (!enabled || event == null || bus() == null) return null;
            // Copied so that later changes to the caller's array cannot change the watch.
            String[] names = allowed == null ? new String[0] : allowed.clone();
            // At most 63 names, so bit 63, the sign bit, is never set. A negative mask then always
            // means the -1 verdict.
            if (names.length > 63) return null;
            // A null name would never match indexOf, so the input is refused outright.
            for (String n : names) if (n == null) return null;
            ListenerList list = EventListenerHelper.getListenerList(event);
            return list == null ? null : new Watch(event, list, names);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The verdict for the array currently in the list, computed at most
     *  once per distinct array; null when off or unavailable. */
    private static Verdict current(Object watch) {
        if (!(watch instanceof Watch w) || !enabled) return null;
        // Reads the field, not bus(). Before a watch() resolves it, or after reset(), current()
        // gives null.
        BusInternals bi = ListenerCensus.bi;
        if (bi == null) return null;
        try {
            IEventListener[] now = w.list.getListeners(bi.busId);
            Verdict v = w.last;
            // Recomputed only when the list holds a different array object. Two threads may both
            // compute one; VERDICTS then counts both.
            if (v == null || v.array != now) { v = verdict(w, now, bi); w.last = v; }
            return v;
        } catch (Throwable t) {
            return null;
        }
    }

    /** The bits of the allowed methods present, or -1 when a listener is
     *  not allowed, unresolvable, or transformed, or when no verdict exists. */
    public static long mask(Object watch) {
        Verdict v = current(watch);
        return v == null ? -1L : v.mask;
    }

    /** True when the array holds only phase markers. */
    public static boolean onlyPhaseMarkers(Object watch) {
        Verdict v = current(watch);
        return v != null && v.real == 0;
    }

    /** The number of listeners that are not phase markers, or -1. */
    public static int realListeners(Object watch) {
        Verdict v = current(watch);
        return v == null ? -1 : v.real;
    }

    /** The array the verdict was computed for, or null. */
    public static IEventListener[] listeners(Object watch) {
        Verdict v = current(watch);
        return v == null ? null : v.array;
    }

    private static Verdict verdict(Watch w, IEventListener[] now, BusInternals bi) {
        VERDICTS.incrementAndGet();
        long mask = 0;
        int real = 0;
        List<String> allow = Arrays.asList(w.allowed);
        for (IEventListener l : now) {
            // Phase markers are neither counted nor checked.
            if (l instanceof EventPriority) continue;
            real++;
            // Once the mask is -1, listeners are still counted but no longer resolved.
            if (mask < 0) continue;
            ListenerTargets.Target t = ListenerTargets.resolve(l, bi.factory, null);
            if (t == null) { mask = -1; continue; }
            // Allowed entries have the form class|method|descriptor, for example
            // a.B|onTick|(La/E;)V.
            int idx = allow.indexOf(t.impl().getDeclaringClass().getName() + "|" + t.impl().getName()
                    + "|" + Type.getMethodDescriptor(t.impl()));
            // A listener whose class is not untransformed spoils the mask even if it is allowed.
            if (idx < 0 || !AuditTrail.untransformed(
                    t.impl().getDeclaringClass().getName(), false)) mask = -1;
            else mask |= 1L << idx;
        }
        return new Verdict(now, mask, real);
    }

    static IEventBus currentBus() { BusInternals b = bus(); return b == null ? null : b.bus; }

    private record Verdict(IEventListener[] array, long mask, int real) {}

    static final class Watch {
        final Class<?> event;
        final ListenerList list;
        final String[] allowed;
        volatile Verdict last;
        Watch(Class<?> event, ListenerList list, String[] allowed) {
            this.event = event;
            this.list = list;
            this.allowed = allowed;
        }
    }
}
