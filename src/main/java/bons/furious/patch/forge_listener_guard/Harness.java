package bons.furious.patch.forge_listener_guard;

import java.lang.invoke.MethodHandle;
import java.util.List;
import java.util.Map;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;

import org.objectweb.asm.tree.MethodNode;

/** The facade a static harness uses to drive the guard's real machinery
 *  over fabricated inputs. Every method is a thin delegate. */
public final class Harness {

    private Harness() {}

    /** Keep the analysed code and try to bind the given bus; true when the
     *  guard is bound to it. */
    public static boolean prepare(EventBus bus) {
        // Set before binding, so tables built from here on keep the analysed code for probes.
        GuardTable.keepCode = true;
        return GuardedDispatch.ready(bus);
    }

    /** Drive this event's post through the dispatcher. */
    public static boolean dispatch(int site, EventBus bus, Event event) {
        return GuardedDispatch.dispatch(site, bus, event);
    }

    /** Cross-check the sets against a full per-listener match on one live
     *  event; 0 = every decision agrees. */
    public static int setsMismatches(Event event) {
        return GuardedDispatch.setsMismatches(event);
    }

    /** The probe verdict of every guarded listener matching the live event. */
    public static List<String[]> probeAll(Event event) {
        return GuardedDispatch.probeAll(event);
    }

    public static void countSkips(boolean on) { GuardedDispatch.countSkips = on; }

    /** The dispatches the guard did not call. */
    public static long skips() { return GuardedDispatch.SKIPS.get(); }

    /** One analysed listener, made from an arbitrary MethodNode and a mock
     *  event, so a harness can put a fabricated listener through the real
     *  analyser, compiler, matcher and probe. */
    public static final class One {
        public final PrologueAnalyser.Result result;
        final GuardTable.Compiled compiled;
        final ClassValue<long[]> profile;
        final int subject;
        public final String why;

        One(PrologueAnalyser.Result result, GuardTable.Compiled compiled,
                ClassValue<long[]> profile, int subject, String why) {
            this.result = result;
            this.compiled = compiled;
            this.profile = profile;
            this.subject = subject;
            this.why = why;
        }

        public boolean guarded() { return compiled != null; }

        /** Whether the compiled clauses match this event with the subject's
         *  profile bits; false for every unguarded One. */
        public boolean skips(Event event) {
            if (compiled == null) return false;
            long bits = 0;
            if (profile != null) {
                Object v = EventFacts.read(subject, event);
                // A null subject value matches with no instance-of bits set, as the dispatcher
                // does.
                bits = v == null ? 0 : profile.get(v.getClass())[0];
            }
            return compiled.match(event, bits) >= 0;
        }

        /** Define the prologue probe for the given method. */
        public MethodHandle probe(Class<?> host, MethodNode method,
                boolean isStatic) throws Throwable {
            return bons.furious.patch.forge_listener_guard.PrologueProbe.define(
                    host, method, isStatic, result);
        }
    }

    /** Analyse one listener method against one event's facts. */
    public static One analyse(MethodNode method, boolean isStatic, Event event) {
        EventFacts facts = new EventFacts(event.getClass());
        PrologueAnalyser.Result result = PrologueAnalyser.analyse(method, isStatic, facts);
        if (!result.guarded())
            return new One(result, null, null, 0, result.rejected != null
                    ? result.rejected : "no early return");
        /* Collect the distinct instance-of sets; they must all test one
         *  subject fact. */
        java.util.List<String> keys = new java.util.ArrayList<>();
        java.util.List<String[]> sets = new java.util.ArrayList<>();
        int subject = 0;
        for (PrologueAnalyser.Clause c : result.clauses) {
            for (PrologueAnalyser.Atom a : c.atoms) {
                // One unreadable fact in any clause leaves the whole listener unguarded.
                if (!EventFacts.readable(a.fact)) return new One(result, null, null, 0, "fact not readable");
                /* 5: an instance-of atom */
                if (a.kind != PrologueAnalyser.A_INST) continue;
                // The first instance-of atom fixes the subject. Every later instance-of atom must
                // test the same fact.
                if (subject == 0) subject = a.fact;
                if (a.fact != subject) return new One(result, null, null, 0, "instance-of on two subjects");
                // Equal keys are one set; the key's comma-separated names become the set's
                // members.
                String key = GuardTable.key(a.names);
                if (!keys.contains(key)) {
                    keys.add(key);
                    sets.add(key.split(","));
                }
            }
        }
        // The dispatcher reads one long word of profile bits, so at most 64 sets fit.
        if (keys.size() > 64) return new One(result, null, null, 0, "more than 64 instance-of sets");
        GuardTable.ListenerGuard guard = new GuardTable.ListenerGuard(
                new ListenerTargets.Target(null, isStatic, false, false, method.name), result, method);
        String[] why = new String[1];
        GuardTable.Compiled compiled = GuardTable.Compiled.of(
                guard, facts, keys, event, why);
        return new One(result, compiled,
                sets.isEmpty() ? null : Profiles.profile(sets.toArray(new String[0][])), subject, why[0]);
    }

    public static Map<String, String> busShape() { return BusShape.actual(); }

    public static String busShapeVerdict() { return BusShape.check(); }

    public static boolean busShapeUnrecorded() { return BusShape.unrecorded(); }

    public static void acceptBusShape(boolean accept) { BusShape.harnessAccept = accept; }

    /* ==== Site control ==== */

    public static boolean hooked(int site) { return Sites.HOOKED[site]; }

    /** Whether the site is marked foreign. */
    public static boolean foreign(int site) { return Sites.FOREIGN[site]; }

    public static void resetSites() {
        // Twelve sites, the same count as GuardedDispatch's SLOTS.
        for (int i = 0; i < Sites.COUNT; i++) {
            Sites.HOOKED[i] = false;
            Sites.FOREIGN[i] = false;
            Sites.FOREIGN_BY[i] = null;
        }
    }

    public static String foreignBy(int site) { return Sites.FOREIGN_BY[site]; }

    /**
     * A copy, so a caller cannot change the site table.
     */
    public static String[] siteMethod(int site) { return Sites.METHODS[site].clone(); }
}
