/*
 * Hashes a method body into a digest that stays the same across label objects and debug data, so
 * two method nodes with the same code and handlers give equal strings. A first pass numbers each
 * label by the count of real instructions before it. A second pass writes one text line per
 * instruction, with its operands and with jump targets as those numbers, then one line per
 * try-catch block. The text is encoded as UTF-8 and hashed.
 */
package bons.furious.guard;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LookupSwitchInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TableSwitchInsnNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * The SHA-256, in lowercase hex, of a method's instructions and exception handlers. Line numbers, frames,
 * local-variable tables, max stack/locals and the identity of labels do not count: a label stands for the position
 * of the next instruction.
 */
public final class Fingerprint {
    private Fingerprint() {
    }

    public static String of(MethodNode method) {
        // Position of each label: the number of real instructions before it.
        Map<LabelNode, Integer> at = new IdentityHashMap<>();
        // Counts only instructions with a real opcode, so labels, line numbers and frames between
        // two instructions share one position. Example: ICONST_0, label L, line number, IRETURN
        // gives L the position 1.
        int position = 0;
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Labels in a row all get the same position, so splitting or merging labels leaves the
            // hash unchanged.
            if (insn instanceof LabelNode label) at.put(label, position);
            else if (insn.getOpcode() >= 0) position++;
        }
        StringBuilder out = new StringBuilder();
        for (AbstractInsnNode insn = method.instructions.getFirst(); insn != null; insn = insn.getNext()) {
            // Labels, line numbers and frames have opcode -1.
            if (insn.getOpcode() < 0) continue;
            // The opcode is written as a decimal number. Instructions without operands are written
            // as the number alone.
            out.append(insn.getOpcode());
            if (insn instanceof IntInsnNode n) out.append(' ').append(n.operand);
            else if (insn instanceof VarInsnNode n) out.append(' ').append(n.var);
            else if (insn instanceof TypeInsnNode n) out.append(' ').append(n.desc);
            else if (insn instanceof FieldInsnNode n) out.append(' ').append(n.owner).append('.').append(n.name).append(' ').append(n.desc);
            else if (insn instanceof MethodInsnNode n) out.append(' ').append(n.owner).append('.').append(n.name).append(n.desc).append(n.itf ? " itf" : "");
            else if (insn instanceof InvokeDynamicInsnNode n) out.append(' ').append(n.name).append(n.desc).append(' ').append(n.bsm).append(' ').append(Arrays.toString(n.bsmArgs));
            else if (insn instanceof JumpInsnNode n) out.append(" @").append(at.get(n.label));
            else if (insn instanceof LdcInsnNode n) out.append(' ').append(n.cst.getClass().getSimpleName()).append(' ').append(n.cst);
            else if (insn instanceof IincInsnNode n) out.append(' ').append(n.var).append(' ').append(n.incr);
            else if (insn instanceof TableSwitchInsnNode n) out.append(' ').append(n.min).append(' ').append(n.max).append(" @").append(at.get(n.dflt)).append(labels(at, n.labels));
            else if (insn instanceof LookupSwitchInsnNode n) out.append(" @").append(at.get(n.dflt)).append(' ').append(n.keys).append(labels(at, n.labels));
            else if (insn instanceof MultiANewArrayInsnNode n) out.append(' ').append(n.desc).append(' ').append(n.dims);
            // One instruction per line, so operands of neighbouring instructions cannot run
            // together into the same text.
            out.append('\n');
        }
        // tryCatchBlocks can be null on a node built without handlers.
        if (method.tryCatchBlocks != null) {
            for (TryCatchBlockNode block : method.tryCatchBlocks) {
                // Handlers are written in list order, which counts because the JVM searches them
                // in that order. A catch-all handler has a null type and is written as null.
                out.append("try @").append(at.get(block.start)).append(" @").append(at.get(block.end))
                        .append(" @").append(at.get(block.handler)).append(' ').append(block.type).append('\n');
            }
        }
        try {
            // Every Java platform must provide SHA-256, so the catch below is not expected to run.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(out.toString().getBytes(StandardCharsets.UTF_8));
            // HexFormat.of() writes lowercase, giving 64 hex characters for the 32-byte digest.
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String labels(Map<LabelNode, Integer> at, List<LabelNode> labels) {
        StringBuilder out = new StringBuilder();
        for (LabelNode label : labels) out.append(" @").append(at.get(label));
        return out.toString();
    }
}
