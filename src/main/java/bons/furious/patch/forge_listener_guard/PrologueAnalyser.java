/*
 * Symbolically executes a one-argument void listener from its first instruction. At each
 * conditional branch it forks a separate path, each with its own copy of the operand stack, locals
 * and the conditions taken so far. Loads, event getters, field reads, instanceof and comparisons
 * become abstract values and atoms, with the Resolver supplying every meaning the bytecode alone
 * cannot give. A path ends at a plain RETURN, which records its atoms, or at any unsupported
 * instruction, which counts as running the body. A try/catch range over a returning path rejects
 * the method; otherwise normalise turns each returning path into a clause and form summarises
 * them.
 */
package bons.furious.patch.forge_listener_guard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Reads the opening region of a `(Event)V` listener method as a single-entry
 * sequential control-flow graph and computes the conditions under which it returns early.
 *
 * <p>A clause is mined only if all executions matching the clause return early.
 */
public final class PrologueAnalyser {

    /**
     * Fact codes start at 1 because the Resolver answers 0 for an unknown field or getter; each
     * code indexes FACT_NAMES directly.
     */
    public static final int F_PHASE = 1, F_SIDE = 2, F_TYPE = 3, F_LEVEL = 4, F_STAGE = 5, F_LIVING = 6, F_PLAYER = 7;
    /**
     * Index 0 is a placeholder so a fact code can index the array without an offset in
     * Atom.toString and form.
     */
    static final String[] FACT_NAMES = {"-", "phase", "side", "type", "level", "stage", "entity", "player"};

    /**
     * Atom kinds; each Atom also carries expect, which says whether its test must pass (true) or
     * fail (false) on the path.
     */
    public static final int A_EQ = 1;     // fact equals a static constant, eg `side == LogicalSide.CLIENT`
    public static final int A_EQNN = 2;     // fact equals a constant, the fact being non-null
    public static final int A_NULL = 3;     // null test on a fact
    public static final int A_LEVEL_CLIENT = 4;     // the `Level.isClientSide` flag
    public static final int A_INST = 5;     // instanceof test on an entity or player fact

    /**
     * MAX_PATHS counts states taken from the worklist, MAX_STEPS counts instructions,
     * pseudo-instructions included, over all paths together, and MAX_CLAUSES caps the distinct
     * clauses kept; crossing either of the first two rejects the whole method.
     */
    static final int MAX_PATHS = 512;
    static final int MAX_STEPS = 4096;
    static final int MAX_CLAUSES = 16;

    /**
     * Environment for the facts that cannot be known from the bytecode alone.
     */
    public interface Resolver {

        /**
         * Fact read by a field of the event, or 0 when the field is not a known fact.
         */
        int eventField(String owner, String name, String desc);

        /**
         * Fact returned by a no-argument method on the event, or 0 when unknown.
         *
         * @param opcode one of {@link Opcodes#INVOKEVIRTUAL}, {@link Opcodes#INVOKEINTERFACE}
         */
        int eventGetter(int opcode, String owner, String name, String desc);

        /**
         * A field read on a {@code Level} that is the {@code isClientSide} boolean.
         */
        boolean levelClientField(String owner, String name, String desc);

        /**
         * Name of the constant a static field holds, or {@code null} when it is not one.
         */
        String constant(String owner, String name, String desc);

        /**
         * A no-arg boolean call on {@code LogicalSide}: positive when a true result
         * means the client side, negative when it means the other side, 0 when unknown.
         */
        int sideMethod(int opcode, String owner, String name, String desc);

        /**
         * Whether the event is an instance of the type, or {@code null} when that
         * cannot be known.
         */
        Boolean eventInstanceOf(String internalName);
    }

    /**
     * A single test on a fact.
     */
    public static final class Atom {
        /**
         * One of the A_ constants; it selects which of the other fields are meaningful.
         */
        public final int kind;
        public final int fact;          // for A_EQ/A_EQNN/A_NULL/A_INST
        public final String constant;   // for A_EQ/A_EQNN
        /**
         * Dotted class names; a positive instanceof atom holds exactly one, while the negative
         * atom built by normalise may list several, none of which may match.
         */
        public final String[] names;    // for A_INST
        /**
         * True when the test must pass on the path, false when it must fail; key() leaves it out
         * so the same test with opposite expectations shows up as a contradiction.
         */
        public final boolean expect;

        Atom(int kind, int fact, String constant, String[] names, boolean expect) {
            this.kind = kind;
            this.fact = fact;
            this.constant = constant;
            this.names = names;
            this.expect = expect;
        }

        /**
         * Branch handling builds one neutral atom and derives the taken and fall-through variants
         * from it with this copy.
         */
        Atom with(boolean expect) {
            return new Atom(kind, fact, constant, names, expect);
        }

        /**
         * Identity of the test without its expectation, eg kind 2, fact 2 and the
         * LogicalSide.CLIENT constant give "2|2|net/minecraftforge/fml/LogicalSide.CLIENT|" for
         * both == and !=.
         */
        String key() {
            return kind + "|" + fact + "|" + constant + "|" + (names == null ? "" : String.join(",", names));
        }

        @Override
        public String toString() {
            // Only the simple name after the last dot is shown, so the side atom built from a
            // LogicalSide call prints as "side == CLIENT (non-null)" or "side != CLIENT
            // (non-null)".
            String what = FACT_NAMES[fact];
            String constName = constant == null ? "" : constant.substring(constant.lastIndexOf('.') + 1);

            return switch (kind) {
                case A_EQ -> what + (expect ? " == " : " != ") + constName;
                case A_EQNN -> what + (expect ? " == " : " != ") + constName + " (non-null)";
                case A_NULL -> what + (expect ? " == null" : " != null");
                case A_LEVEL_CLIENT -> (expect ? "" : "!") + "level.isClientSide";
                case A_INST -> what + (expect ? " instanceof " : " instanceof none of ") + java.util.Arrays.toString(names);
                default -> "?";
            };
        }
    }

    /**
     * A conjunction of atoms under which the method returns early; empty means always.
     */
    public static final class Clause {
        public final Atom[] atoms;   // empty array -> always

        Clause(Atom[] atoms) { this.atoms = atoms; }

        @Override
        public String toString() {
            // analyse dedupes clauses by this text, so two clauses that render the same are kept
            // once.
            return atoms.length == 0 ? "always"
                    : String.join(" && ", java.util.Arrays.stream(atoms).map(Atom::toString).toList());
        }
    }

    /**
     * Outcome of the analysis; {@code runLeaves} and {@code returnLeaves} hold the
     * instruction indices where paths stopped or returned.
     */
    public static final class Result {

        /**
         * empty -> {@code rejected} says why.
         */
        public final List<Clause> clauses;
        /**
         * Ordered by instruction index because analyse fills TreeSets; reject passes empty sets.
         */
        public final Set<Integer> runLeaves;
        public final Set<Integer> returnLeaves;

        /**
         * diagnostic; {@code null} when {@code clauses} is non-empty.
         */
        public final String rejected;
        /**
         * Number of paths popped from the worklist; reject always reports 0, even when it stops
         * exploration midway.
         */
        public final int paths;

        /**
         * summary of the atom kinds in the clauses, see {@link PrologueAnalyser#form(List)}.
         */
        public final String form;

        Result(List<Clause> clauses, Set<Integer> runLeaves, Set<Integer> returnLeaves,
               String rejected, int paths, String form) {
            this.clauses = clauses;
            this.runLeaves = runLeaves;
            this.returnLeaves = returnLeaves;
            this.rejected = rejected;
            this.paths = paths;
            this.form = form;
        }

        /**
         * Holds only when exploration finished, no try/catch range interfered and at least one
         * feasible clause was mined.
         */
        public boolean guarded() { return rejected == null && !clauses.isEmpty(); }
    }

    /**
     * Abstract value of one stack slot or local during the walk; kind is a K_ constant and the
     * other fields are read only for the kinds that use them.
     */
    private static final class Val {
        final int kind;
        final int fact;
        final int intValue;
        final String constant;
        final Atom cond;        // the atom an int stands for
        /**
         * Which expectation of cond a non-zero int stands for; false when a true result means the
         * test fails, as for a negative sideMethod answer.
         */
        final boolean trueMeans;

        Val(int kind, int fact, int intValue, String constant, Atom cond, boolean trueMeans) {
            this.kind = kind;
            this.fact = fact;
            this.intValue = intValue;
            this.constant = constant;
            this.cond = cond;
            this.trueMeans = trueMeans;
        }
    }

    /**
     * K_EVENT is the listener's argument, K_THIS the receiver, K_FACT a value the Resolver
     * identified, K_CONST a named static constant and K_COND an int encoding an atom; a branch,
     * call, field read or instanceof on K_UNKNOWN ends the path.
     */
    private static final int K_UNKNOWN = 0, K_EVENT = 1, K_THIS = 2, K_NULL = 3,
            K_INT = 4, K_FACT = 5, K_CONST = 6, K_COND = 7;
    /**
     * Shared singletons with no per-path data, so forked states can hold the same references.
     */
    private static final Val UNKNOWN = new Val(K_UNKNOWN, 0, 0, null, null, false);
    private static final Val EVENT = new Val(K_EVENT, 0, 0, null, null, false);
    private static final Val THIS = new Val(K_THIS, 0, 0, null, null, false);
    private static final Val NULL = new Val(K_NULL, 0, 0, null, null, false);

    private static Val intVal(int value) { return new Val(K_INT, 0, value, null, null, false); }

    private static Val fact(int fact) { return new Val(K_FACT, fact, 0, null, null, false); }

    private static Val constant(String constant) { return new Val(K_CONST, 0, 0, constant, null, false); }

    private static Val cond(Atom atom, boolean trueMeans) { return new Val(K_COND, 0, 0, null, atom, trueMeans); }

    /**
     * One path in progress: pc is the next instruction index, atoms the branch conditions taken so
     * far, visited the indices of real instructions executed on this path.
     */
    private static final class State {
        int pc;
        int steps;
        final ArrayList<Val> stack;
        final Val[] locals;
        final ArrayList<Atom> atoms;
        final ArrayList<Integer> visited;

        State(int pc, ArrayList<Val> stack, Val[] locals, ArrayList<Atom> atoms, ArrayList<Integer> visited,
              int steps) {
            this.pc = pc;
            this.stack = stack;
            this.locals = locals;
            this.atoms = atoms;
            this.visited = visited;
            this.steps = steps;
        }

        /**
         * Copies stack, locals, atoms and visited so the forked path and the current one evolve
         * independently; Val objects have only final fields and are shared.
         */
        State fork(int pc, Atom extra) {
            ArrayList<Atom> copy = new ArrayList<>(atoms);
            if (extra != null) copy.add(extra);
            return new State(pc, new ArrayList<>(stack), locals.clone(), copy, new ArrayList<>(visited), steps);
        }
    }

    private PrologueAnalyser() {}

    /**
     * @param isStatic whether the listener is a static method (local 0 is the event, not the receiver)
     */
    public static Result analyse(MethodNode method, boolean isStatic, Resolver resolver) {
        // A synchronized method takes a monitor without any instruction showing it, and native or
        // abstract methods have no instructions to read.
        if ((method.access & (Opcodes.ACC_SYNCHRONIZED | Opcodes.ACC_NATIVE | Opcodes.ACC_ABSTRACT)) != 0) {
            return reject("synchronized, native or abstract");
        }

        // Only (X)V is accepted, matching the single event local that the frame set-up below
        // seeds.
        if (!method.desc.endsWith(")V") || Type.getArgumentTypes(method.desc).length != 1) {
            return reject("not a one-argument void method");
        }

        AbstractInsnNode[] code = method.instructions.toArray();
        if (code.length == 0) return reject("no code");

        // Jump targets are looked up here so they can be compared with the current pc to detect
        // backward jumps.
        Map<LabelNode, Integer> offsets = new HashMap<>();
        for (int i = 0; i < code.length; i++) {
            if (code[i] instanceof LabelNode label) offsets.put(label, i);
        }

        // At least three slots so locals 0 and 1 can always be seeded; a load from a slot beyond
        // the array pushes UNKNOWN instead of failing.
        Val[] locals = new Val[Math.max(method.maxLocals, 2) + 1];
        Arrays.fill(locals, UNKNOWN);
        if (isStatic) {
            locals[0] = EVENT;
        } else {
            locals[0] = THIS;
            locals[1] = EVENT;
        }

        ArrayList<State> worklist = new ArrayList<>();
        // The list is used LIFO, so paths are explored depth first; the fall-through side of a
        // branch continues in the current state while the taken side waits here.
        worklist.add(new State(0, new ArrayList<>(), locals, new ArrayList<>(), new ArrayList<>(), 0));

        // returns holds the atom list of each path that reached RETURN; visited, unlike
        // State.visited, merges only the instruction indices of those returning paths.
        List<List<Atom>> returns = new ArrayList<>();
        Set<Integer> runLeaves = new TreeSet<>();
        Set<Integer> returnLeaves = new TreeSet<>();
        Set<Integer> visited = new HashSet<>();
        Set<String> runReasons = new LinkedHashSet<>();
        int paths = 0;
        int totalSteps = 0;

        nextPath:
        while (!worklist.isEmpty()) {
            State st = worklist.remove(worklist.size() - 1);
            // Checked on each pop, so the 513th path rejects the method even if it would end at
            // once.
            if (++paths > MAX_PATHS) return reject("more than 512 paths");

            while (true) {
                if (st.pc >= code.length) {
                    // control ran past the last instruction
                    runLeaves.add(code.length - 1);
                    runReasons.add("falls off the code");
                    continue nextPath;
                }
                // Incremented before the opcode check, so labels, frames and line numbers use up
                // the shared budget too.
                if (++totalSteps > MAX_STEPS) return reject("more than 4096 analysed steps");

                AbstractInsnNode insn = code[st.pc];
                int op = insn.getOpcode();
                if (op < 0) { st.pc++; continue; }     // label, frame, line
                // Only real instructions are recorded, so the try/catch check compares handler
                // ranges against executed opcodes.
                st.visited.add(st.pc);

                switch (op) {
                    case Opcodes.ALOAD -> {
                        int slot = ((VarInsnNode) insn).var;
                        st.stack.add(slot < st.locals.length ? st.locals[slot] : UNKNOWN);
                    }
                    case Opcodes.ASTORE -> {
                        int slot = ((VarInsnNode) insn).var;
                        Val v = pop(st);
                        if (v == null || slot >= st.locals.length) {
                            // Storing from an empty stack or past the seeded frame ends the path
                            // as running.
                            run(runLeaves, runReasons, st, "store outside the frame");
                            continue nextPath;
                        }
                        st.locals[slot] = v;
                    }
                    case Opcodes.ACONST_NULL -> st.stack.add(NULL);
                    // ICONST_0 to ICONST_5 are consecutive opcodes, so op minus ICONST_0 is the
                    // pushed value, eg ICONST_1 yields 1.
                    case Opcodes.ICONST_0, Opcodes.ICONST_1, Opcodes.ICONST_2,
                            Opcodes.ICONST_3, Opcodes.ICONST_4, Opcodes.ICONST_5 -> st.stack.add(intVal(op - Opcodes.ICONST_0));
                    case Opcodes.DUP -> {
                        if (st.stack.isEmpty()) { run(runLeaves, runReasons, st, "stack underflow"); continue nextPath; }
                        // Pushes the same Val reference, which is harmless because Val cannot
                        // change.
                        st.stack.add(st.stack.get(st.stack.size() - 1));
                    }
                    case Opcodes.POP -> { if (pop(st) == null) { run(runLeaves, runReasons, st, "stack underflow"); continue nextPath; } }
                    case Opcodes.GETSTATIC -> {
                        FieldInsnNode f = (FieldInsnNode) insn;
                        // Only statics the Resolver names as constants are modelled; any other
                        // static read ends the path as running.
                        String c = resolver.constant(f.owner, f.name, f.desc);
                        if (c == null) {
                            run(runLeaves, runReasons, st, "reads static " + f.owner.substring(f.owner.lastIndexOf('/') + 1) + "." + f.name);
                            continue nextPath;
                        }
                        st.stack.add(constant(c));
                    }
                    case Opcodes.GETFIELD -> {
                        FieldInsnNode f = (FieldInsnNode) insn;
                        Val target = pop(st);
                        if (target == null) { run(runLeaves, runReasons, st, "stack underflow"); continue nextPath; }
                        // A field of the event becomes a fact when the Resolver recognises it; a
                        // field of a level fact is accepted only as the client-side flag, giving a
                        // condition whose non-zero value means the flag is set.
                        if (target.kind == K_EVENT) {
                            int fact = resolver.eventField(f.owner, f.name, f.desc);
                            if (fact == 0) { run(runLeaves, runReasons, st, "reads event field " + f.name); continue nextPath; }
                            st.stack.add(fact(fact));
                        } else if (target.kind == K_FACT && target.fact == F_LEVEL
                                && resolver.levelClientField(f.owner, f.name, f.desc)) {
                            st.stack.add(cond(new Atom(A_LEVEL_CLIENT, F_LEVEL, null, null, true), true));
                        } else {
                            run(runLeaves, runReasons, st, "reads field " + f.owner.substring(f.owner.lastIndexOf('/') + 1) + "." + f.name);
                            continue nextPath;
                        }
                    }
                    case Opcodes.INVOKEVIRTUAL, Opcodes.INVOKEINTERFACE -> {
                        MethodInsnNode m = (MethodInsnNode) insn;
                        // Only no-argument calls are modelled, so the receiver is the single value
                        // popped; any call with arguments ends the path.
                        if (Type.getArgumentTypes(m.desc).length != 0 || st.stack.isEmpty()) {
                            run(runLeaves, runReasons, st, "calls " + m.name);
                            continue nextPath;
                        }
                        Val receiver = pop(st);
                        // On the event the call is a getter returning a fact; on a side fact it is
                        // a boolean test turned into a condition.
                        if (receiver.kind == K_EVENT) {
                            int fact = resolver.eventGetter(op, m.owner, m.name, m.desc);
                            if (fact == 0) { run(runLeaves, runReasons, st, "calls event method " + m.name); continue nextPath; }
                            st.stack.add(fact(fact));
                        } else if (receiver.kind == K_FACT && receiver.fact == F_SIDE) {
                            int kind = resolver.sideMethod(op, m.owner, m.name, m.desc);
                            if (kind == 0) { run(runLeaves, runReasons, st, "calls LogicalSide." + m.name); continue nextPath; }
                            // the call tests `side == LogicalSide.CLIENT`; a negative kind inverts its result
                            String client = "net/minecraftforge/fml/LogicalSide.CLIENT";
                            // Example: sideMethod returns -1, so trueMeans is false and a true
                            // result from the call stands for side != CLIENT.
                            st.stack.add(cond(new Atom(A_EQNN, F_SIDE, client, null, true), kind > 0));
                        } else {
                            run(runLeaves, runReasons, st, "calls " + m.name);
                            continue nextPath;
                        }
                    }
                    case Opcodes.INSTANCEOF -> {
                        String type = ((TypeInsnNode) insn).desc;
                        Val value = pop(st);
                        if (value == null) { run(runLeaves, runReasons, st, "stack underflow"); continue nextPath; }
                        // Array types have no modelled meaning, so such a test ends the path.
                        if (type.startsWith("[")) { run(runLeaves, runReasons, st, "array instanceof"); continue nextPath; }
                        if (value.kind == K_NULL) {
                            // instanceof on null yields 0 in the JVM, so the branch that follows
                            // folds to one side.
                            st.stack.add(intVal(0));
                        } else if (value.kind == K_EVENT) {
                            Boolean known = resolver.eventInstanceOf(type);
                            if (known == null) { run(runLeaves, runReasons, st, "event instanceof (unknown)"); continue nextPath; }
                            // The Resolver is asked about the event's runtime type, and a known
                            // answer becomes a constant int that folds the next branch.
                            st.stack.add(intVal(known ? 1 : 0));
                        } else if (value.kind == K_FACT && (value.fact == F_LIVING || value.fact == F_PLAYER)) {
                            // Internal names use slashes while atoms keep dotted names, eg a/b/C
                            // becomes a.b.C.
                            String strict = type.replace('/', '.');
                            st.stack.add(cond(new Atom(A_INST, value.fact, null, new String[]{strict}, true), true));
                        } else {
                            run(runLeaves, runReasons, st, "instanceof on another value");
                            continue nextPath;
                        }
                    }
                    case Opcodes.IFEQ, Opcodes.IFNE -> {
                        Val cond = pop(st);
                        int target = offsets.get(((JumpInsnNode) insn).label);
                        // A jump to the same or an earlier index ends the path, so pc only moves
                        // forward and a path executes at most code.length instructions.
                        if (cond == null || target <= st.pc) {
                            run(runLeaves, runReasons, st, target <= st.pc ? "backward jump" : "stack underflow");
                            continue nextPath;
                        }
                        boolean zeroIsTaken = op == Opcodes.IFEQ;
                        // IFEQ jumps on zero and IFNE on non-zero; eg ICONST_0 then IFEQ gives (0
                        // == 0) == true, so pc moves to the target.
                        if (cond.kind == K_INT) {
                            // a constant folds to one branch
                            st.pc = (cond.intValue == 0) == zeroIsTaken ? target : st.pc + 1;
                            continue;
                        }
                        if (cond.kind != K_COND) { run(runLeaves, runReasons, st, "branch on another value"); continue nextPath; }

                        // isTrue is the atom meaning the int is non-zero, isFalse the one meaning
                        // zero; eg for the client-side flag under IFEQ the taken path gets
                        // !level.isClientSide and the fall-through gets level.isClientSide.
                        Atom isTrue = cond.cond.with(cond.trueMeans);
                        Atom isFalse = cond.cond.with(!cond.trueMeans);
                        // The fork is made before the current path adds its own atom, so the taken
                        // path does not inherit the fall-through condition.
                        worklist.add(st.fork(target, zeroIsTaken ? isFalse : isTrue));
                        st.atoms.add(zeroIsTaken ? isTrue : isFalse);
                        st.pc++;
                        continue;
                    }
                    case Opcodes.IF_ACMPEQ, Opcodes.IF_ACMPNE -> {
                        // The right operand is on top of the stack, so it is popped first.
                        Val right = pop(st);
                        Val left = pop(st);
                        int target = offsets.get(((JumpInsnNode) insn).label);
                        if (left == null || right == null || target <= st.pc) {
                            run(runLeaves, runReasons, st, target <= st.pc ? "backward jump" : "stack underflow");
                            continue nextPath;
                        }

                        boolean equalIsTaken = op == Opcodes.IF_ACMPEQ;
                        // Comparisons between values known without runtime facts fold to one
                        // branch, with no atom added.
                        Boolean known = foldEquals(left, right);
                        if (known != null) {
                            st.pc = known == equalIsTaken ? target : st.pc + 1;
                            continue;
                        }

                        // A fact against a constant or null becomes an atom; the taken side of
                        // IF_ACMPEQ gets it with expect true, the taken side of IF_ACMPNE with
                        // expect false.
                        Atom equal = equalsAtom(left, right);
                        if (equal == null) { run(runLeaves, runReasons, st, "reference compare of other values"); continue nextPath; }
                        worklist.add(st.fork(target, equal.with(equalIsTaken)));
                        st.atoms.add(equal.with(!equalIsTaken));
                        st.pc++;
                        continue;
                    }
                    case Opcodes.IFNULL, Opcodes.IFNONNULL -> {
                        Val test = pop(st);
                        int target = offsets.get(((JumpInsnNode) insn).label);
                        if (test == null || target <= st.pc) {
                            run(runLeaves, runReasons, st, target <= st.pc ? "backward jump" : "stack underflow");
                            continue nextPath;
                        }

                        boolean nullIsTaken = op == Opcodes.IFNULL;
                        // null and the event fold statically ...
                        if (test.kind == K_NULL || test.kind == K_EVENT) {
                            // The event is treated as non-null, so IFNONNULL on it always jumps
                            // and IFNULL always falls through.
                            st.pc = (test.kind == K_NULL) == nullIsTaken ? target : st.pc + 1;
                            continue;
                        }
                        // ... a fact gets a null-test atom on each branch.
                        if (test.kind != K_FACT) {
                            run(runLeaves, runReasons, st, "null test on another value");
                            continue nextPath;
                        }
                        // Has the same key as the A_NULL atom from equalsAtom, so normalise merges
                        // both forms of a null test on one fact.
                        Atom nullTest = new Atom(A_NULL, test.fact, null, null, true);
                        worklist.add(st.fork(target, nullTest.with(nullIsTaken)));
                        st.atoms.add(nullTest.with(!nullIsTaken));
                        st.pc++;
                        continue;
                    }
                    // continue skips the pc increment at the bottom of the loop, as in the other
                    // jump cases.
                    case Opcodes.GOTO -> {
                        int target = offsets.get(((JumpInsnNode) insn).label);
                        if (target <= st.pc) {
                            run(runLeaves, runReasons, st, "backward jump");
                            continue nextPath;
                        }
                        st.pc = target;
                        continue;
                    }
                    case Opcodes.RETURN -> {
                        // Only a plain void RETURN counts as an early return; the path's atoms
                        // become a candidate clause and its instructions join the global visited
                        // set.
                        returns.add(st.atoms);
                        returnLeaves.add(st.pc);
                        visited.addAll(st.visited);
                        continue nextPath;
                    }
                    default -> {
                        // Any other opcode, such as an int store or a static call, ends the path,
                        // and opName gives a readable reason.
                        run(runLeaves, runReasons, st, "runs " + opName(op));
                        continue nextPath;
                    }
                }
                // Reached only by cases that do not set pc themselves.
                st.pc++;
            }
        }

        // a handler covering an instruction on a returning path could divert control
        for (TryCatchBlockNode block : method.tryCatchBlocks) {
            // A handler range excludes its end label, so an instruction at that index is outside
            // the block.
            int start = offsets.get(block.start);
            int end = offsets.get(block.end);
            for (int offset : visited) {
                if (offset >= start && offset < end) {
                    return reject("try/catch over the opening instructions");
                }
            }
        }

        // A clause is mined only if every execution satisfying it returns early
        List<Clause> clauses = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Clauses keep path order; contradictory paths give null and are skipped, duplicates are
        // caught by rendered text, and collection stops at MAX_CLAUSES.
        for (List<Atom> path : returns) {
            Clause clause = normalise(path);
            if (clause == null) continue;
            if (seen.add(clause.toString())) clauses.add(clause);
            if (clauses.size() >= MAX_CLAUSES) break;
        }

        // form is "-" whenever clauses is empty.
        String form = form(clauses);
        if (clauses.isEmpty()) {
            // With no returning path, up to three distinct run reasons explain why; when every
            // returning path contradicted itself, the method is still rejected.
            String why = returns.isEmpty()
                    ? "no early return (" + String.join("; ", runReasons.stream().limit(3).toList()) + ")"
                    : "early returns infeasible";
            return new Result(List.of(), runLeaves, returnLeaves, why, paths, form);
        }
        return new Result(clauses, runLeaves, returnLeaves, null, paths, form);
    }

    /**
     * Returns null on an empty stack rather than throwing; callers end the path when they get
     * null.
     */
    private static Val pop(State st) { return st.stack.isEmpty() ? null : st.stack.remove(st.stack.size() - 1); }

    /**
     * The path ending at this pc is treated as not returning early; each reason text is recorded
     * once.
     */
    private static void run(Set<Integer> runLeaves, Set<String> reasons, State st, String reason) {
        runLeaves.add(st.pc);
        reasons.add(reason);
    }

    /**
     * Rejection results carry no leaves, zero paths and form "-", and guarded() is false for them
     * because rejected is set.
     */
    private static Result reject(String reason) {
        return new Result(List.of(), Set.of(), Set.of(), reason, 0, "-");
    }

    /**
     * TRUE or FALSE when identity is decidable from the values alone, null otherwise; eg two
     * constants compare by name, so LogicalSide.CLIENT against itself folds to true, and the event
     * equals only itself.
     */
    private static Boolean foldEquals(Val left, Val right) {
        if (left.kind == K_CONST && right.kind == K_CONST) return left.constant.equals(right.constant);
        if (left.kind == K_NULL && right.kind == K_NULL) return true;
        if (left.kind == K_NULL && (right.kind == K_CONST || right.kind == K_EVENT)) return false;
        if (right.kind == K_NULL && (left.kind == K_CONST || left.kind == K_EVENT)) return false;
        if (left.kind == K_EVENT && right.kind == K_EVENT) return true;
        return null;
    }

    /**
     * Builds the neutral atom (expect true) for fact == constant or fact == null in either operand
     * order; the caller sets the expectation for each branch.
     */
    private static Atom equalsAtom(Val left, Val right) {
        if (left.kind == K_FACT && right.kind == K_CONST) return new Atom(A_EQ, left.fact, right.constant, null, true);
        if (right.kind == K_FACT && left.kind == K_CONST) return new Atom(A_EQ, right.fact, left.constant, null, true);
        if (left.kind == K_FACT && right.kind == K_NULL) return new Atom(A_NULL, left.fact, null, null, true);
        if (right.kind == K_FACT && left.kind == K_NULL) return new Atom(A_NULL, right.fact, null, null, true);
        return null;
    }

    /**
     * Merges the atoms of a path into a clause, or returns {@code null} when
     * they contradict each other.
     */
    static Clause normalise(List<Atom> path) {
        // Collects the merged result in path order before the final sort.
        List<Atom> atoms = new ArrayList<>();

        // atom key -> expected outcome
        Map<String, Boolean> expect = new HashMap<>();

        // fact -> constant it must equal; two different constants contradict
        Map<Integer, String> equalTo = new HashMap<>();

        // fact -> whether it must be null
        Map<Integer, Boolean> nullExpect = new HashMap<>();

        // positives maps a fact to the types it must be an instance of; selectedNegatives maps it
        // to types it must be none of, kept in insertion order so the merged atom lists them in
        // path order.
        Map<Integer, Set<String>> positives = new HashMap<>();
        Map<Integer, Set<String>> selectedNegatives = new LinkedHashMap<>();

        for (Atom atom : path) {
            if (atom.kind == A_INST) {
                if (atom.expect) {
                    positives.computeIfAbsent(atom.fact, fact -> new HashSet<>()).add(atom.names[0]);
                    Boolean previous = expect.put(atom.key(), true);
                    if (previous != null && !previous) return null;    // && contradiction
                    if (previous == null) atoms.add(atom);
                } else {
                    selectedNegatives.computeIfAbsent(atom.fact, fact -> new LinkedHashSet<>())
                            .addAll(Arrays.asList(atom.names));
                }
                continue;
            }

            // A repeated non-instanceof test with the same expectation is dropped; with the
            // opposite expectation the path is infeasible.
            Boolean existing = expect.put(atom.key(), atom.expect);
            if (existing != null) {
                if (existing != atom.expect) return null;
                continue;
            }

            // Only positive equalities are tracked; eg side == CLIENT from a LogicalSide call and
            // side equal to another constant from a reference compare have different keys but
            // share the fact, and this check catches them.
            if (atom.kind == A_EQ || atom.kind == A_EQNN) {
                if (atom.expect) {
                    String prior = equalTo.put(atom.fact, atom.constant);
                    if (prior != null && !prior.equals(atom.constant)) return null;
                }
            }
            // Set only on a test's first occurrence, since a later opposite occurrence has already
            // returned null above.
            if (atom.kind == A_NULL) nullExpect.put(atom.fact, atom.expect);
            atoms.add(atom);
        }

        // a fact that must be null cannot also equal a constant or pass an instanceof
        for (Map.Entry<Integer, Boolean> null_ : nullExpect.entrySet()) {
            // A positive instanceof is false on null, so it conflicts with a must-be-null fact
            // just as an equality does.
            if (null_.getValue()
                    && (equalTo.containsKey(null_.getKey()) || positives.containsKey(null_.getKey()))) {
                return null;
            }
        }

        // a negative instanceof contradicts a positive one for the same type
        for (Map.Entry<Integer, Set<String>> negative : selectedNegatives.entrySet()) {
            Set<String> selected = positives.get(negative.getKey());
            if (selected != null) {
                for (String strict : selected) {
                    if (negative.getValue().contains(strict)) return null;
                }
            }
            // All negative instanceof tests on one fact merge into a single atom listing every
            // excluded type.
            atoms.add(new Atom(A_INST, negative.getKey(), null,
                    negative.getValue().toArray(new String[0]), false));
        }

        // instanceof atoms go last
        atoms.sort((a, b) -> Integer.compare(a.kind == A_INST ? 1 : 0, b.kind == A_INST ? 1 : 0));
        // List.sort is stable, so atoms keep their path order within each group.
        return new Clause(atoms.toArray(new Atom[0]));
    }

    /**
     * Sorted, {@code +}-joined summary of the atom kinds in the clauses,
     * or {@code -} when there are none.
     */
    static String form(List<Clause> clauses) {
        // Example: clauses [side == CLIENT (non-null)] and [level.isClientSide] give the sorted
        // parts isClientSide and side, joined as "isClientSide+side".
        if (clauses.isEmpty()) return "-";

        Set<String> parts = new TreeSet<>();
        for (Clause clause : clauses) {
            // An empty clause, meaning an unconditional return, contributes "empty".
            if (clause.atoms.length == 0) parts.add("empty");
            for (Atom atom : clause.atoms) {
                String part;
                switch (atom.kind) {
                    case A_EQ -> part = FACT_NAMES[atom.fact];
                    case A_EQNN -> part = FACT_NAMES[atom.fact];
                    case A_NULL -> part = FACT_NAMES[atom.fact] + "-null";
                    case A_LEVEL_CLIENT -> part = "isClientSide";
                    case A_INST -> {
                        if (atom.expect) {
                            part = FACT_NAMES[atom.fact] + "-instanceof";
                        } else {
                            // "-chain" marks a merged negative atom that excludes more than one
                            // type.
                            part = FACT_NAMES[atom.fact] + "-instanceof-none"
                                    + (atom.names.length > 1 ? "-chain" : "");
                        }
                    }
                    default -> part = "?";
                }
                parts.add(part);
            }
        }
        return String.join("+", parts);
    }

    private static String opName(int op) {
        // Scans the public int constants of Opcodes by reflection; several constant families reuse
        // the same small integers as opcodes, so names with those prefixes are skipped and the
        // first remaining match is returned.
        for (Field field : Opcodes.class.getFields()) {
            try {
                if (field.getType() == int.class && field.getInt(null) == op
                        && !field.getName().startsWith("ACC_") && !field.getName().startsWith("V")
                        && !field.getName().startsWith("T_") && !field.getName().startsWith("H_")
                        && !field.getName().startsWith("F_") && !field.getName().startsWith("ASM")
                        && !field.getName().equals("SOURCE_DEPRECATED")
                        && !field.getName().equals("SOURCE_MASK")) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // Fallback text when no opcode name matches the value.
        return "opcode " + op;
    }
}
