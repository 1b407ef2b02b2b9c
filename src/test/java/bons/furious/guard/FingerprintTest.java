/*
 * Reads Sample.sum from its class file and checks Fingerprint.of. The fingerprint is 64 lowercase
 * hex digits and is equal whether or not debug information and frames are read. It changes once a
 * single instruction is replaced.
 */
package bons.furious.guard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;

class FingerprintTest {
    /**
     * The loop and the try/catch give sum local variable tables, stack map frames and handler
     * labels, which are what the first test must see ignored.
     */
    static final class Sample {
        static int sum(int[] values) {
            int total = 0;
            for (int v : values) {
                try {
                    total += 100 / v;
                } catch (ArithmeticException e) {
                    total--;
                }
            }
            return total;
        }
    }

    private static MethodNode sum(int flags) throws IOException {
        // A nested class's file is named with the outer class and a dollar sign, next to
        // FingerprintTest's own file.
        try (InputStream in = Sample.class.getResourceAsStream("FingerprintTest$Sample.class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, flags);
            return node.methods.stream().filter(m -> m.name.equals("sum")).findFirst().orElseThrow();
        }
    }

    @Test
    void debugInfoFramesAndLabelsDoNotCount() throws IOException {
        MethodNode full = sum(0);
        MethodNode bare = sum(ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        // Proves the full read really carries debug information; otherwise the equality below
        // would compare two equal bare methods.
        assertFalse(full.localVariables.isEmpty());
        assertTrue(Fingerprint.of(full).matches("[0-9a-f]{64}"));
        assertEquals(Fingerprint.of(full), Fingerprint.of(bare));
    }

    @Test
    void aChangedInstructionCounts() throws IOException {
        MethodNode changed = sum(0);
        // Replaces the first IDIV, the 100 / v, with IMUL and stops, so exactly one instruction
        // differs from a fresh read.
        for (AbstractInsnNode insn : changed.instructions) {
            if (insn.getOpcode() == Opcodes.IDIV) {
                changed.instructions.set(insn, new InsnNode(Opcodes.IMUL));
                break;
            }
        }
        assertNotEquals(Fingerprint.of(sum(0)), Fingerprint.of(changed));
    }
}
