/*
 * Turns the pattern new PV(), DUP, INVOKESPECIAL PV.<init>()V, LazyOptional.orElse, CHECKCAST PV,
 * GETFIELD PV.field into an invokedynamic call site bootstrapped by SharedDefaults.bootstrap. It
 * does this only when the field read is one that PV's no-arg constructor leaves at its default or
 * sets to a constant. safeFields reads the PV class through the Mixin bytecode provider, runs
 * analyse on it and caches the result per class. The set it returns is the safeFields argument
 * that rewrite expects, so it must be computed before rewrite is called.
 */
package bons.furious.patch.mcreator_pv_c49;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Rewrites {@code new PV()} passed to {@code LazyOptional.orElse} and
 * followed by a read of a safe field into an invokedynamic call site
 * bootstrapped by {@code SharedDefaults}.
 */
public final class PvRewrite {

    /**
     * Internal name that the orElse call in the matched pattern must have as its owner.
     */
    static final String LAZY = "net/minecraftforge/common/util/LazyOptional";
    /** bootstrap method of the rewritten call sites */
    static final Handle BSM = new Handle(Opcodes.H_INVOKESTATIC,
            "bons/furious/patch/mcreator_pv_c49/SharedDefaults", "bootstrap",
            "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;",
            false);

    /** safe field names, by internal class name */
    private static final Map<String, Set<String>> SAFE = new ConcurrentHashMap<>();

    private PvRewrite() {
    }

    /**
     * @return the instance field names the no-arg constructor leaves at their
     *         default or sets to a constant, or null when the class could not
     *         be read
     */
    public static Set<String> safeFields(String internalName) {
        // A cached result is returned even when it is empty, so a class that analyse rejected is
        // not read again.
        Set<String> known = SAFE.get(internalName);
        if (known != null) {
            return known;
        }
        ClassNode node;
        try {
            node = MixinService.getService().getBytecodeProvider()
                    .getClassNode(internalName.replace('/', '.'));
        } catch (Throwable e) {
            // not cached, so a later call reads the class again
            return null;
        }
        // get and put are separate steps, so two threads can both analyse the same class; the
        // later put then replaces the earlier entry.
        Set<String> safe = analyse(node);
        SAFE.put(internalName, safe);
        return safe;
    }

    /**
     * Accepts only a class extending {@code Object} whose no-arg
     * {@code <init>} has no exception handlers, calls {@code super()} and
     * otherwise only stores into its own fields. A field stored from anything
     * but a single constant is unsafe; any other shape makes the result empty.
     */
    public static Set<String> analyse(ClassNode node) {
        // The inherited constructor is never examined, so any class with a superclass other than
        // Object yields an empty set.
        if (!"java/lang/Object".equals(node.superName)) {
            return Set.of();
        }
        MethodNode init = null;
        // A valid class has at most one <init> with descriptor ()V, so the loop finds either that
        // constructor or none.
        for (MethodNode method : node.methods) {
            if (method.name.equals("<init>") && method.desc.equals("()V")) {
                init = method;
            }
        }
        // Exception handlers give the constructor paths that the linear scan below does not
        // follow, so they make the result empty.
        if (init == null || init.tryCatchBlocks != null && !init.tryCatchBlocks.isEmpty()) {
            return Set.of();
        }
        List<AbstractInsnNode> code = new ArrayList<>();
        // Labels, line numbers and frames have opcode -1 and are dropped, so code holds only real
        // instructions.
        for (AbstractInsnNode in : init.instructions) {
            if (in.getOpcode() >= 0) {
                code.add(in);
            }
        }
        // The smallest accepted body is ALOAD 0, INVOKESPECIAL Object.<init>, RETURN: three
        // instructions, the loop meets RETURN at index 2, no store is recorded and every instance
        // field counts as safe.
        if (code.size() < 3 || code.get(0).getOpcode() != Opcodes.ALOAD || ((VarInsnNode) code.get(0)).var != 0) {
            return Set.of();
        }
        if (!(code.get(1) instanceof MethodInsnNode super0)
                || super0.getOpcode() != Opcodes.INVOKESPECIAL
                || !super0.owner.equals("java/lang/Object") || !super0.name.equals("<init>")
                || !super0.desc.equals("()V")) {
            return Set.of();
        }
        // Maps each stored field to whether its value came from a single constant; each store
        // overwrites the entry, so the last store to a field decides.
        Map<String, Boolean> constants = new HashMap<>();
        for (int i = 2; i < code.size(); i++) {
            AbstractInsnNode in = code.get(i);
            // The RETURN has to be the final instruction; anything after it makes the result
            // empty.
            if (in.getOpcode() == Opcodes.RETURN) {
                if (i != code.size() - 1) {
                    return Set.of();
                }
                break;
            }
            // Every store group must begin by loading this; any other instruction at that position
            // makes the result empty.
            if (in.getOpcode() != Opcodes.ALOAD || ((VarInsnNode) in).var != 0) {
                return Set.of();
            }
            // store moves ahead to the first PUTFIELD; the instructions in between compute the
            // value being stored.
            int store = i + 1;
            while (store < code.size() && code.get(store).getOpcode() != Opcodes.PUTFIELD) {
                store++;
            }
            if (store >= code.size()) {
                return Set.of();
            }
            FieldInsnNode put = (FieldInsnNode) code.get(store);
            // A store into another class's field makes the result empty.
            if (!put.owner.equals(node.name)) {
                return Set.of();
            }
            // Constant only when exactly one instruction sits between ALOAD 0 and PUTFIELD and
            // isConstant accepts it; for example ALOAD 0, ICONST_1, PUTFIELD flag gives store == i
            // + 2 and flag is recorded as true.
            boolean constant = store == i + 2 && isConstant(code.get(i + 1));
            if (!constant) { // `this` entering a method is itself a leak
                // For a computed value such as ALOAD 0, NEW ArrayList, DUP, INVOKESPECIAL,
                // PUTFIELD list, the field is recorded as false; a further ALOAD 0 or a static
                // store inside the value makes the whole result empty.
                for (int k = i + 1; k < store; k++) {
                    int op = code.get(k).getOpcode();
                    if (op == Opcodes.ALOAD && ((VarInsnNode) code.get(k)).var == 0
                            || op == Opcodes.PUTFIELD || op == Opcodes.PUTSTATIC) {
                        return Set.of();
                    }
                }
            }
            constants.put(put.name, constant);
            // Continues from the PUTFIELD; the loop's i++ then moves to the ALOAD 0 that starts
            // the next group.
            i = store;
        }
        Set<String> safe = new HashSet<>();
        // Static fields are skipped. An instance field with no store keeps its default and is
        // safe, a field stored from a constant is safe, and a computed field is left out.
        for (FieldNode field : node.fields) {
            if ((field.access & Opcodes.ACC_STATIC) != 0) {
                continue;
            }
            if (constants.getOrDefault(field.name, true)) {
                safe.add(field.name);
            }
        }
        return safe;
    }

    /**
     * Accepts ACONST_NULL through DCONST_1, which covers null and the small int, long, float and
     * double constants, as well as BIPUSH, SIPUSH, and an LDC of a number or a String; any other
     * LDC value returns false.
     */
    static boolean isConstant(AbstractInsnNode in) {
        int op = in.getOpcode();
        if (in instanceof InsnNode) {
            return op >= Opcodes.ACONST_NULL && op <= Opcodes.DCONST_1;
        }
        if (in instanceof IntInsnNode) {
            return op == Opcodes.BIPUSH || op == Opcodes.SIPUSH;
        }
        if (in instanceof LdcInsnNode ldc) {
            return ldc.cst instanceof Integer || ldc.cst instanceof Float || ldc.cst instanceof Long
                    || ldc.cst instanceof Double || ldc.cst instanceof String;
        }
        return false;
    }

    /** @return the next real instruction, or null when a frame or a jump target comes first */
    private static AbstractInsnNode next(AbstractInsnNode in, Set<LabelNode> targets) {
        // A frame or a label that some jump reaches means control can enter between the two
        // instructions, so the chain is broken and null is returned; other labels and line numbers
        // are stepped over.
        for (AbstractInsnNode next = in.getNext(); next != null; next = next.getNext()) {
            if (next instanceof FrameNode) {
                return null;
            }
            if (next instanceof LabelNode label) {
                if (targets.contains(label)) {
                    return null;
                }
                continue;
            }
            if (next.getOpcode() >= 0) {
                return next;
            }
        }
        return null;
    }

    /**
     * Collects every label that control can reach other than by falling through: jump targets,
     * switch cases and defaults, and the start, end and handler labels of try-catch blocks.
     */
    private static Set<LabelNode> targets(MethodNode method) {
        Set<LabelNode> targets = new HashSet<>();
        for (AbstractInsnNode in : method.instructions) {
            if (in instanceof JumpInsnNode jump) {
                targets.add(jump.label);
            } else if (in instanceof TableSwitchInsnNode table) {
                targets.add(table.dflt);
                targets.addAll(table.labels);
            } else if (in instanceof LookupSwitchInsnNode lookup) {
                targets.add(lookup.dflt);
                targets.addAll(lookup.labels);
            }
        }
        if (method.tryCatchBlocks != null) {
            for (TryCatchBlockNode handler : method.tryCatchBlocks) {
                targets.add(handler.start);
                targets.add(handler.end);
                targets.add(handler.handler);
            }
        }
        return targets;
    }

    /**
     * @return {@code [rewritten, skipped]}, or {@code [0, -1]} for class
     *         files older than Java 7
     */
    public static int[] rewrite(ClassNode node, String pvClass, Set<String> safeFields) {
        int rewritten = 0;
        int skipped = 0;
        // The low 16 bits of version hold the major version; invokedynamic needs 51 (Java 7), so
        // older classes are returned as {0, -1} without being scanned.
        if ((node.version & 0xffff) < Opcodes.V1_7) {
            return new int[]{0, -1};
        }
        for (MethodNode method : node.methods) {
            // Jump targets are collected lazily, at most once per method, and only when the method
            // contains a NEW of pvClass.
            Set<LabelNode> targets = null;
            for (AbstractInsnNode in = method.instructions.getFirst(); in != null; in = in.getNext()) {
                if (in.getOpcode() != Opcodes.NEW || !((TypeInsnNode) in).desc.equals(pvClass)) {
                    continue;
                }
                if (targets == null) {
                    targets = targets(method);
                }
                // Walks the five instructions that follow NEW; if any link is missing or preceded
                // by a jump target, that NEW is counted as skipped.
                AbstractInsnNode dup = next(in, targets);
                AbstractInsnNode init = dup == null ? null : next(dup, targets);
                AbstractInsnNode orElse = init == null ? null : next(init, targets);
                AbstractInsnNode cast = orElse == null ? null : next(orElse, targets);
                AbstractInsnNode field = cast == null ? null : next(cast, targets);
                if (field == null) {
                    skipped++;
                    continue;
                }
                boolean capable = dup.getOpcode() == Opcodes.DUP
                        && init instanceof MethodInsnNode initCall
                        && initCall.getOpcode() == Opcodes.INVOKESPECIAL
                        && initCall.owner.equals(pvClass) && initCall.name.equals("<init>")
                        && initCall.desc.equals("()V")
                        && orElse instanceof MethodInsnNode orElseCall
                        && orElseCall.getOpcode() == Opcodes.INVOKEVIRTUAL
                        && orElseCall.owner.equals(LAZY) && orElseCall.name.equals("orElse")
                        && orElseCall.desc.equals("(Ljava/lang/Object;)Ljava/lang/Object;")
                        && cast.getOpcode() == Opcodes.CHECKCAST
                        && ((TypeInsnNode) cast).desc.equals(pvClass)
                        && field instanceof FieldInsnNode fieldRead
                        && fieldRead.getOpcode() == Opcodes.GETFIELD
                        && fieldRead.owner.equals(pvClass) && safeFields.contains(fieldRead.name);
                if (!capable) {
                    skipped++;
                    continue;
                }
                // The call site is named pv_ plus the field name, takes no arguments and returns a
                // PV. Like NEW, DUP and <init>, it leaves exactly one PV reference on the stack,
                // so orElse, CHECKCAST and GETFIELD stay unchanged.
                AbstractInsnNode replacement = new InvokeDynamicInsnNode(
                        "pv_" + ((FieldInsnNode) field).name, "()L" + pvClass + ";", BSM);
                // init is replaced before dup and in are removed; in has then been unlinked, so
                // the loop moves on from the replacement instead.
                method.instructions.set(init, replacement);
                method.instructions.remove(dup);
                method.instructions.remove(in);
                in = replacement;
                rewritten++;
            }
        }
        // A single method can contribute both rewritten and skipped counts.
        return new int[]{rewritten, skipped};
    }
}
