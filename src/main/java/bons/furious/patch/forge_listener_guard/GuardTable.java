/*
 * Decides, per event class, which listeners' early-return prologues match the current event, so a
 * dispatcher can skip them or hold them as pending. build analyses each listener, memoised under
 * the MEMO monitor. It then gives every instance-of name set one of at most 64 bits and compiles
 * each guard's atoms against this event's constants. At dispatch, index folds the tick phase,
 * side, type, level flag and stage into one slot or -1, and holder picks a Holder by the subject's
 * exact class. sets then fills that slot lazily by running every Compiled.match, and refresh
 * recomputes it.
 */
package bons.furious.patch.forge_listener_guard;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.IEventListenerFactory;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.fml.LogicalSide;

import org.objectweb.asm.tree.MethodNode;

// One event class into the table of every fact the listeners ask about so the
// whole prologue ladder costs a single array index. A subject can change class
// per event, so each subject keeps its own slice, keyed by exact class.
final class GuardTable {

    // The instance-of bits of one subject class, with its cached sets.
    static final class Holder {
        /**
         * Instance-of mask of the subject class, taken from the first word of the profile. It is 0
         * for the plain and null-subject holders and when there is no profile, so every A_INST
         * atom then sees no set bit.
         */
        final long bits;
        final boolean subject;
        // Filled lazily, one entry per table index.
        final Sets[] sets;

        Holder(long bits, boolean subject, int size) {
            this.bits = bits;
            this.subject = subject;
            this.sets = new Sets[size];
        }
    }

    // Listener bit sets for one table index.
    static final class Sets {
        final long[] skip; // guarded listeners whose matching clause is armed
        final long[] pend; // guarded listeners whose matching clause is not armed yet

        Sets(long[] skip, long[] pend) {
            this.skip = skip;
            this.pend = pend;
        }
    }

    final Class<?> eventClass;
    final Compiled[] guards;
    /**
     * guarded counts listeners whose guard compiled. subjectFact is the F_LIVING or F_PLAYER fact
     * the subject slices key on, or 0 when no surviving listener tests a subject.
     */
    final int guarded, subjectFact;
    // Null when no listener asks an instance-of question.
    final ClassValue<long[]> profile;
    final List<String> report;

    /**
     * A dimension is encoded only if some compiled atom reads that fact. An unused dimension
     * contributes a factor of 1 to size and no digit to index.
     */
    private final boolean usesPhase, usesSide, usesType, usesLevel, usesStage, usesSubject;
    /**
     * nPhase, nSide, nType and nStage are the radices of the mixed-radix index. words is the
     * number of longs needed for one bit per listener.
     */
    private final int nPhase, nSide, nType, nStage, size, words;
    private final Object[] stages;
    private final Holder plain, nullSubject;
    private final ClassValue<Holder> bySubject;

    private GuardTable(int listeners, Class<?> eventClass, Compiled[] guards, int guarded, int subjectFact, ClassValue<long[]> profile, List<String> report) {
        this.eventClass = eventClass;
        this.guards = guards;
        this.guarded = guarded;
        this.subjectFact = subjectFact;
        this.profile = profile;
        this.report = report;

        // Scans the fact of every atom of every compiled guard; null entries are listeners that
        // are always called.
        boolean p = false, s = false, t = false, l = false, st = false, subject = false;
        for (Compiled c : guards) {
            if (c != null) {
                for (int[] forms : c.fact) {
                    for (int f : forms) {
                        switch (f) {
                            case PrologueAnalyser.F_PHASE -> p = true;
                            case PrologueAnalyser.F_SIDE -> s = true;
                            case PrologueAnalyser.F_TYPE -> t = true;
                            case PrologueAnalyser.F_LEVEL -> l = true;
                            case PrologueAnalyser.F_STAGE -> st = true;
                            case PrologueAnalyser.F_LIVING, PrologueAnalyser.F_PLAYER -> subject = true;
                            default -> {}
                        }
                    }
                }
            }
        }
        this.usesPhase = p;
        this.usesSide = s;
        this.usesType = t;
        this.usesLevel = l;
        this.usesStage = st;
        // Subject slicing needs both a subject atom and a chosen subject fact.
        this.usesSubject = subject && subjectFact != 0;

        // Each enum dimension reserves slot 0 for a null field, so an enum with 2 constants gives
        // 3 slots.
        this.nPhase = p ? TickEvent.Phase.values().length + 1 : 1;
        this.nSide = s ? LogicalSide.values().length + 1 : 1;
        this.nType = t ? TickEvent.Type.values().length + 1 : 1;
        this.stages = st ? EventFacts.stageConstants(eventClass) : new Object[0];
        // Slot 1 is never produced by index, so it stays empty.
        this.nStage = st ? stages.length + 2 : 1; // 0 = null, 2+ by index
        // Level takes 3 slots: null, f_46443_ true, f_46443_ false. With phase (3), side (3) and
        // level in use, size is 3 * 3 * 3 = 27.
        this.size = nPhase * nSide * nType * (l ? 3 : 1) * nStage;
        // Rounds up to whole longs: 70 listeners give (70 + 63) >>> 6 = 2 words.
        this.words = (listeners + 63) >>> 6;
        // Separate holders for the no-subject case and for a null subject keep their caches apart
        // from any class-keyed holder.
        this.plain = new Holder(0, false, size);
        this.nullSubject = new Holder(0, false, size);

        final ClassValue<long[]> cls = profile;
        final int sz = size;
        // Caches one Holder per exact subject class; a subclass gets its own entry and mask.
        this.bySubject = usesSubject ? new ClassValue<Holder>() {
            @Override
            protected Holder computeValue(Class<?> key) {
                return new Holder(cls == null ? 0 : cls.get(key)[0], true, sz);
            }
        } : null;
    }

    // 0 means "the fact is null", which no constant matches.
    private static int ord(Enum<?> e) {
        // For example, the constant with ordinal 0 maps to 1.
        return e == null ? 0 : e.ordinal() + 1;
    }

    // -1 for a stage outside the known constants or an index out of range.
    int index(Event event) {
        // Builds the slot digit by digit, most significant first. With phase and side in use (3
        // slots each), phase ordinal 1 and a null side give (0 * 3 + 2) * 3 + 0 = 6. The casts
        // require a TickEvent, or a LevelTickEvent when usesLevel is set.
        int index = 0;
        if (usesPhase || usesSide || usesType) {
            var t = (TickEvent) event;
            if (usesPhase) index = index * nPhase + ord(t.phase);
            if (usesSide) index = index * nSide + ord(t.side);
            if (usesType) index = index * nType + ord(t.type);
        }
        if (usesLevel) {
            var level = ((TickEvent.LevelTickEvent) event).level;
            // Digit 0 for a null level, 1 when f_46443_ is true, 2 when it is false.
            index = index * 3 + (level == null ? 0 : level.f_46443_ ? 1 : 2);
        }
        if (usesStage) {
            Object stage = EventFacts.read(EventFacts.STAGE, event);
            int slot = -1;
            // A null stage takes slot 0. Known constants are compared by identity and take slots 2
            // and up.
            if (stage == null) slot = 0;
            else {
                for (int i = 0; i < stages.length; i++) {
                    if (stages[i] == stage) {
                        slot = i + 2;
                        break;
                    }
                }
            }
            // A stage object that is not one of the known constants has no slot.
            if (slot < 0) return -1;
            index = index * nStage + slot;
        }
        return index < size ? index : -1;
    }

    Holder holder(Event event) {
        // Without subject slicing all events share the plain holder. A null subject gets
        // nullSubject, and any other subject is sliced by its runtime class.
        if (!usesSubject) return plain;
        Object subject = EventFacts.read(subjectFact, event);
        return subject == null ? nullSubject : bySubject.get(subject.getClass());
    }

    /**
     * The first event to reach a holder and index computes the Sets, and later events with the
     * same pair reuse them. Changes to armed flags or to a guard's alive flag show only after
     * refresh.
     */
    Sets sets(Holder holder, int index, Event event) {
        Sets s = holder.sets[index];
        if (s == null) holder.sets[index] = s = compute(event, holder.bits);
        return s;
    }

    // Recomputes the cached sets of one index.
    void refresh(Holder holder, int index, Event event) {
        // Replaces the cached Sets unconditionally, picking up the current armed and alive flags
        // of every guard.
        holder.sets[index] = compute(event, holder.bits);
    }

    private Sets compute(Event event, long bits) {
        // For each compiled guard, match gives the first clause that holds, or -1. Listener i's
        // bit goes into skip when that clause is armed, otherwise into pend. Listener 70 lands in
        // word 70 >>> 6 = 1, and since Java shifts a long by 70 & 63, 1L << 70 is bit 6.
        long[] skip = new long[words], pend = new long[words];
        for (int i = 0; i < guards.length; i++) {
            Compiled guard = guards[i];
            if (guard == null) continue;
            int matched = guard.match(event, bits);
            if (matched >= 0) (guard.guard.armed[matched] ? skip : pend)[i >>> 6] |= 1L << i;
        }
        return new Sets(skip, pend);
    }

    // Per event class, the analysis of each listener, or NO_GUARD when it
    // cannot be guarded; WHY holds the reason. Weak keys let listeners go.
    private static final Map<Class<?>, WeakHashMap<IEventListener, Object>> MEMO = new HashMap<>();
    /**
     * Sentinel that memoises a failed analysis, so memo.get returning null still means "never
     * analysed".
     */
    private static final Object NO_GUARD = new Object();
    /**
     * Holds the rejection reason per listener, whether it was rejected in analysis or in build0's
     * instance-of step; describe reads it for the report.
     */
    private static final WeakHashMap<IEventListener, String> WHY = new WeakHashMap<>();

    // Forgets every analysis and every reason.
    static void resetMemo() {
        // Takes the same monitor as build, so a reset never interleaves with a table being built.
        synchronized (MEMO) {
            MEMO.clear();
            WHY.clear();
        }
    }

    // Keeps each guarded listener's MethodNode even outside shadow mode.
    static volatile boolean keepCode;

    /**
     * On any throwable the table has only null guards, guarded 0 and no profile. Every uses flag
     * is then false, size is 1 and compute sets no bits.
     */
    static GuardTable build(IEventListener[] listeners, Event event, IEventListenerFactory factory) {
        Class<?> eventClass = event.getClass();
        try {
            // Whole in the monitor.
            synchronized (MEMO) {
                return build0(listeners, event, factory);
            }
            // A guard analysing an event class must not break that event: an
            // empty table calls every listener.
        } catch (Throwable t) {
            GuardedDispatch.LOGGER.warn("Bons and Furious: forge_listener_prologue_guard could not build the guards for {} ({}); its listeners are all called", eventClass.getName(), t.toString());
            return new GuardTable(listeners.length, eventClass, new Compiled[listeners.length], 0, 0, null, List.of("failed: " + t));
        }
    }

    private static GuardTable build0(IEventListener[] listeners, Event event, IEventListenerFactory factory) {
        Class<?> eventClass = event.getClass();
        // One memo per exact event class, so a listener is analysed again for each event class it
        // is registered on.
        var memo = MEMO.computeIfAbsent(eventClass, c -> new WeakHashMap<>());
        var currentFacts = new EventFacts(eventClass);

        // Built in three steps: instance-of subjects have to be known before
        // the sets can be numbered.
        var listenerGuards = new ListenerGuard[listeners.length];
        var report = new ArrayList<String>();
        for (int i = 0; i < listeners.length; i++) {
            IEventListener listener = listeners[i];
            // On a memo hit, slot is either a ListenerGuard or NO_GUARD, and analyse is skipped.
            Object slot = memo.get(listener);
            if (slot == null) {
                String[] reason = new String[1];
                ListenerGuard analysed = analyse(listener, factory, currentFacts, reason);
                slot = analysed == null ? NO_GUARD : analysed;
                memo.put(listener, slot);
                // WHY is written only when analysis failed; a successful listener keeps any
                // earlier reason.
                if (analysed == null) WHY.put(listener, reason[0]);
            }
            if (slot instanceof ListenerGuard guard) listenerGuards[i] = guard;
        }

        // Instance-of sets share one 64-bit mask, so listeners that would
        // need more sets are always called.
        var keys = new ArrayList<String>();
        var sets = new ArrayList<String[]>();
        int subjectFact = 0;
        for (int i = 0; i < listenerGuards.length; i++) {
            ListenerGuard guard = listenerGuards[i];
            if (guard == null) continue;
            // The table keys on one subject fact, so every listener's subject
            // atoms must use the same one. A listener that does not fit is
            // dropped alone, so a later one still may.
            boolean fits = true;
            // Starts from the table's current subject fact. If that is still 0, the listener's
            // first subject atom picks it.
            int subject = subjectFact;
            var added = new ArrayList<String>();
            for (PrologueAnalyser.Clause clause : guard.source) {
                for (PrologueAnalyser.Atom a : clause.atoms) {
                    if (a.fact != PrologueAnalyser.F_LIVING && a.fact != PrologueAnalyser.F_PLAYER) continue;
                    if (subject == 0) subject = a.fact;
                    // With subjectFact F_LIVING, a listener that also tests F_PLAYER gets fits
                    // false.
                    fits &= a.fact == subject;
                    if (a.kind == PrologueAnalyser.A_INST) {
                        String key = key(a.names);
                        // Collects only keys new to the table and to this listener. They are
                        // committed below only if the listener fits, so a dropped listener uses up
                        // no bits.
                        if (!keys.contains(key) && !added.contains(key)) added.add(key);
                    }
                }
            }
            // For example, 60 keys already held plus 5 new ones makes 65 > 64, so this listener is
            // always called.
            if (!fits || keys.size() + added.size() > 64) {
                listenerGuards[i] = null;
                WHY.put(listeners[i], fits ? "more than 64 instance-of sets in one event" : "instance-of on two subjects");
                continue;
            }
            // The subject fact is fixed only by a listener that fits.
            subjectFact = subject;
            for (String key : added) {
                keys.add(key);
                // sets stays index-aligned with keys, so bit n of a profile mask stands for
                // keys[n]. The split recovers the sorted names.
                sets.add(key.split(","));
            }
        }

        // Compile the remaining guards against this event, one report line
        // per listener.
        var compiled = new Compiled[listeners.length];
        int guarded = 0;
        for (int i = 0; i < listenerGuards.length; i++) {
            ListenerGuard guard = listenerGuards[i];
            String reason = null;
            if (guard != null) {
                var why = new String[1];
                // Rejections here carry their reason into the report line rather than into WHY.
                compiled[i] = Compiled.of(guard, currentFacts, keys, event, why);
                if (compiled[i] != null) guarded++;
                else reason = why[0];
            }
            // Each report line is the listener index padded to 3, then GUARD or run. A guarded
            // line adds name and clauses; a called line adds the listener, its WHY reason and any
            // compile reason.
            report.add(String.format("%3d %-5s %s", i, compiled[i] != null ? "GUARD" : "run", compiled[i] != null ? guard.name + " : " + guard.describe : describe(listeners[i]) + (reason != null ? " (" + reason + ")" : "")));
        }
        // No instance-of sets means no profile, and the subject holders then get bits 0.
        var profile = sets.isEmpty() ? null : Profiles.profile(sets.toArray(new String[0][]));
        return new GuardTable(listeners.length, eventClass, compiled, guarded, subjectFact, profile, report);
    }

    private static String describe(IEventListener listener) {
        // Phase markers are named by their priority; other listeners use String.valueOf, with "-"
        // when no reason was recorded.
        String what = listener instanceof EventPriority p ? "phase marker " + p : String.valueOf(listener);
        return what + " : " + WHY.getOrDefault(listener, "-");
    }

    /**
     * Sorts a copy, so the atom's own array keeps its order and the same names in any order give
     * one key: {"b","a"} becomes "a,b".
     */
    static String key(String[] names) {
        String[] s = names.clone();
        Arrays.sort(s);
        return String.join(",", s);
    }

    // Resolves the listener to its method and analyses the prologue; null with
    // a reason when it cannot be guarded.
    private static ListenerGuard analyse(IEventListener listener, IEventListenerFactory factory, EventFacts currentFacts, String[] reason) {
        // An EventPriority in a listener list is a phase marker, not a
        // matchable listener.
        if (listener instanceof EventPriority) {
            reason[0] = "phase marker (always called)";
            return null;
        }
        // resolve fills reason itself when it returns null.
        ListenerTargets.Target target = ListenerTargets.resolve(listener, factory, reason);
        if (target == null) return null;

        // Checked against the declaring class of the target method.
        if (!AuditTrail.untransformed(target.impl().getDeclaringClass().getName(), false)) {
            reason[0] = "class changed by a mixin or transformer";
            return null;
        }
        MethodNode node = ListenerTargets.methodNode(target.impl());
        if (node == null) {
            reason[0] = "class file not readable";
            return null;
        }
        PrologueAnalyser.Result result = PrologueAnalyser.analyse(node, target.isStatic(), currentFacts);
        if (!result.guarded()) {
            // A result that is not guarded carries its own rejection text; without one, the
            // prologue had no early return.
            reason[0] = result.rejected != null ? result.rejected : "no early return";
            return null;
        }
        for (PrologueAnalyser.Clause clause : result.clauses) {
            for (PrologueAnalyser.Atom a : clause.atoms) {
                // Every atom's fact must be readable by EventFacts, since match reads them from
                // live events.
                if (!EventFacts.readable(a.fact)) {
                    reason[0] = "fact not readable";
                    return null;
                }
            }
        }
        // The MethodNode is kept only in shadow mode or when keepCode is set; otherwise code is
        // null.
        return new ListenerGuard(target, result, (GuardedDispatch.SHADOW || keepCode) ? node : null);
    }

    // One listener, after analysis: everything except the per-event constants
    // and set bits.
    static final class ListenerGuard {
        final String name, describe;
        final boolean cancelCheck, receiveCanceled;
        final List<PrologueAnalyser.Clause> source;
        final PrologueAnalyser.Result result;
        final MethodNode code;
        final Method impl;
        final boolean isStatic;
        final boolean[] armed;
        /**
         * Cleared by match when testing throws, after which the listener never matches again.
         */
        volatile boolean alive = true;
        volatile MethodHandle probe;
        volatile boolean probeTried;

        ListenerGuard(ListenerTargets.Target target, PrologueAnalyser.Result result, MethodNode code) {
            this.name = target.name();
            this.cancelCheck = target.cancelCheck();
            this.receiveCanceled = target.receiveCanceled();
            this.source = result.clauses;
            this.result = result;
            this.code = code;
            this.impl = target.impl();
            this.isStatic = target.isStatic();
            this.describe = result.form + " " + result.clauses;
            // One flag per clause, all false at first. A matching clause sends the listener to
            // pend until something arms it and the slot is refreshed.
            this.armed = new boolean[result.clauses.size()];
        }
    }

    // One event's constants baked into a listener.
    static final class Compiled {
        final ListenerGuard guard;
        /**
         * Each array is indexed [clause][atom], parallel to guard.source.
         */
        final int[][] kind, fact;
        final Object[][] constant;
        final long[][] mask;
        final boolean[][] expect;
        /**
         * True for each clause that holds at least one instance-of atom.
         */
        final boolean[] inst;

        private Compiled(ListenerGuard guard, int[][] kind, int[][] fact, Object[][] constant, long[][] mask, boolean[][] expect, boolean[] inst) {
            this.guard = guard;
            this.kind = kind;
            this.fact = fact;
            this.constant = constant;
            this.mask = mask;
            this.expect = expect;
            this.inst = inst;
        }

        /**
         * Copies each atom's kind, fact and expectation and resolves its constant against the
         * baseline facts. Each instance-of name set becomes its bit in keys. The first failure
         * returns null with a reason, leaving the listener unguarded.
         */
        static Compiled of(ListenerGuard guard, EventFacts baseline, List<String> keys, Event event, String[] reason) {
            int clauseCount = guard.source.size();
            int[][] kind = new int[clauseCount][];
            int[][] fact = new int[clauseCount][];
            Object[][] constant = new Object[clauseCount][];
            long[][] mask = new long[clauseCount][];
            boolean[][] expect = new boolean[clauseCount][];
            boolean[] inst = new boolean[clauseCount];
            for (int c = 0; c < clauseCount; c++) {
                var atoms = guard.source.get(c).atoms;
                kind[c] = new int[atoms.length];
                fact[c] = new int[atoms.length];
                constant[c] = new Object[atoms.length];
                mask[c] = new long[atoms.length];
                expect[c] = new boolean[atoms.length];
                for (int a = 0; a < atoms.length; a++) {
                    PrologueAnalyser.Atom atom = atoms[a];
                    kind[c][a] = atom.kind;
                    fact[c][a] = atom.fact;
                    expect[c][a] = atom.expect;
                    if (atom.constant != null) {
                        // Never force a constant's class to initialise here; a
                        // constant whose class is not ready for this event
                        // leaves the listener unguarded.
                        if (!EventFacts.constantClassInitialised(atom.constant, event)) {
                            reason[0] = "constant " + atom.constant + " of a class this event does not hold";
                            return null;
                        }
                        try {
                            constant[c][a] = baseline.constantValue(atom.constant);
                        } catch (Throwable t) {
                            reason[0] = "constant not readable";
                            return null;
                        }
                        // A constant that resolves to null is rejected.
                        if (constant[c][a] == null) {
                            reason[0] = "null constant";
                            return null;
                        }
                    }
                    if (atom.kind == PrologueAnalyser.A_INST) {
                        inst[c] = true;
                        int bit = keys.indexOf(GuardTable.key(atom.names));
                        if (bit < 0) {
                            reason[0] = "instance-of set without a bit";
                            return null;
                        }
                        // A key at position 3 in keys gives mask 1L << 3 = 8.
                        mask[c][a] = 1L << bit;
                    }
                }
            }
            return new Compiled(guard, kind, fact, constant, mask, expect, inst);
        }

        /**
         * Clauses are alternatives and atoms within a clause all must hold. The first clause whose
         * atoms all hold returns its index, and a clause with no atoms matches at once. break
         * found leaves the block without returning, moving on to the next clause.
         */
        int match(Event event, long bits) {
            if (!guard.alive) return -1;
            try {
                for (int c = 0; c < kind.length; c++) {
                    int[] k = kind[c];
                    found:
                    {
                        for (int a = 0; a < k.length; a++) {
                            if (!holds(k[a], fact[c][a], constant[c][a], mask[c][a], expect[c][a], event, bits)) break found;
                        }
                        return c;
                    }
                }
                return -1;
            } catch (Throwable t) {
                // Logged once; the listener is called unguarded from then on.
                guard.alive = false;
                GuardedDispatch.LOGGER.warn("Bons and Furious: forge_listener_prologue_guard: testing {} failed ({}); it is always called from now on", guard.name, t.toString());
                return -1;
            }
        }

        /**
         * Each atom tests a condition and compares it with expect. A_EQ compares by identity, so a
         * null field just fails to equal. A_EQNN and A_LEVEL_CLIENT fail on null whatever expect
         * is. A_INST tests the subject's mask bit. An unknown kind throws, which match treats as a
         * failed test.
         */
        private static boolean holds(final int k, final int fact, final Object constant, final long mask, final boolean expect, final Event event, final long bits) {
            return switch (k) {
                case PrologueAnalyser.A_EQ -> (EventFacts.read(fact, event) == constant) == expect;
                case PrologueAnalyser.A_EQNN -> {
                    var o = EventFacts.read(fact, event);
                    yield o != null && (o == constant) == expect;
                }
                case PrologueAnalyser.A_NULL -> (EventFacts.read(fact, event) == null) == expect;
                case PrologueAnalyser.A_LEVEL_CLIENT -> {
                    var l = ((TickEvent.LevelTickEvent) event).level;
                    yield l != null && l.f_46443_ == expect;
                }
                case PrologueAnalyser.A_INST -> ((bits & mask) != 0) == expect;
                default -> throw new IllegalStateException("atom " + k);
            };
        }
    }
}
