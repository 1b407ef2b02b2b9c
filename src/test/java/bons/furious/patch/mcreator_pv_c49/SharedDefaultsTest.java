/*
 * Tests the PlayerVariables rewrite: PvRewrite.analyse picks the fields whose constructor leaves
 * them at constant values, PvRewrite.rewrite changes procedure reads of those fields through
 * cap.orElse(new PV()) to use one shared default held by SharedDefaults, and setEnabled switches
 * this at run time. Both classes are generated with ASM and defined in a child Loader, so the
 * rewritten bytecode actually runs. The last test checks that SharedDefaultsPlugin refuses unknown
 * mixins and targets whose mod is not loaded.
 */
package bons.furious.patch.mcreator_pv_c49;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.List;
import java.util.Set;

import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;

class SharedDefaultsTest implements Opcodes {
    static final String LAZY = "net/minecraftforge/common/util/LazyOptional";

    /** A PlayerVariables class: {@code label} set to a constant, {@code count} left at 0 or computed. */
    static ClassNode pv(String name, boolean computed) {
        ClassNode pv = new ClassNode();
        pv.visit(V17, ACC_PUBLIC, name, null, "java/lang/Object", null);
        pv.visitField(ACC_PUBLIC, "count", "I", null, null);
        pv.visitField(ACC_PUBLIC, "label", "Ljava/lang/String;", null, null);
        // The constructor calls Object's constructor, stores the constant "x" into label and,
        // unless computed, never stores count, which so stays 0.
        MethodVisitor init = pv.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
        init.visitVarInsn(ALOAD, 0);
        init.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
        init.visitVarInsn(ALOAD, 0);
        init.visitLdcInsn("x");
        init.visitFieldInsn(PUTFIELD, name, "label", "Ljava/lang/String;");
        // The computed form stores System.nanoTime cast to int into count, a value that is not a
        // constant.
        if (computed) {
            init.visitVarInsn(ALOAD, 0);
            init.visitMethodInsn(INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false);
            init.visitInsn(L2I);
            init.visitFieldInsn(PUTFIELD, name, "count", "I");
        }
        init.visitInsn(RETURN);
        // Zero maxima are fine because the ClassWriter in Loader uses COMPUTE_MAXS and recomputes
        // them.
        init.visitMaxs(0, 0);
        return pv;
    }

    /** A procedure whose static {@code read} is {@code cap.orElse(new PV()).count}. */
    static ClassNode procedure(String name, String pv) {
        ClassNode procedure = new ClassNode();
        procedure.visit(V17, ACC_PUBLIC, name, null, "java/lang/Object", null);
        MethodVisitor read = procedure.visitMethod(ACC_PUBLIC | ACC_STATIC, "read", "(L" + LAZY + ";)I", null, null);
        read.visitVarInsn(ALOAD, 0);
        // NEW, DUP and the constructor call build the default that orElse returns when the
        // optional is empty; this sequence is what rewrite replaces.
        read.visitTypeInsn(NEW, pv);
        read.visitInsn(DUP);
        read.visitMethodInsn(INVOKESPECIAL, pv, "<init>", "()V", false);
        read.visitMethodInsn(INVOKEVIRTUAL, LAZY, "orElse", "(Ljava/lang/Object;)Ljava/lang/Object;", false);
        read.visitTypeInsn(CHECKCAST, pv);
        read.visitFieldInsn(GETFIELD, pv, "count", "I");
        read.visitInsn(IRETURN);
        read.visitMaxs(0, 0);
        return procedure;
    }

    /**
     * The parent is the test class loader, so generated classes resolve LazyOptional and
     * SharedDefaults from it.
     */
    static final class Loader extends ClassLoader {
        Loader() {
            super(SharedDefaultsTest.class.getClassLoader());
        }

        Class<?> define(ClassNode node) {
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            node.accept(writer);
            byte[] bytes = writer.toByteArray();
            // defineClass takes the dotted binary name, while ASM uses the slash form.
            return defineClass(node.name.replace('/', '.'), bytes, 0, bytes.length);
        }
    }

    @Test
    void rewrittenReadsShareOneDefaultThatSetEnabledSwitchesLive() throws Exception {
        ClassNode pv = pv("pvtest/Shared$PlayerVariables", false);
        ClassNode procedure = procedure("pvtest/ReadProcedure", pv.name);
        Set<String> safe = PvRewrite.analyse(pv);
        // Both fields qualify: label is set to a constant and count keeps its default 0.
        assertEquals(Set.of("count", "label"), safe);
        // In this file's cases the pair is {1, 0} when the count read is rewritten, {0, 1} when
        // count is not among the accepted fields, and {0, -1} for a class of version 1.6.
        assertArrayEquals(new int[] {1, 0}, PvRewrite.rewrite(procedure, pv.name, safe));

        Loader loader = new Loader();
        Class<?> pvClass = loader.define(pv);
        Class<?> read = loader.define(procedure);
        LazyOptional<Object> absent = LazyOptional.empty();
        // An empty optional reads 0 whether or not the default is shared, so the next steps modify
        // the shared one.
        assertEquals(0, read.getMethod("read", LazyOptional.class).invoke(null, absent));
        Object shared = SharedDefaults.sharedOf(pvClass);
        assertNotNull(shared);
        // Writing 7 into the shared default shows the rewritten read uses that object rather than
        // a new one.
        pvClass.getField("count").setInt(shared, 7);
        try {
            assertEquals(7, read.getMethod("read", LazyOptional.class).invoke(null, absent), "the shared default is read");
            SharedDefaults.setEnabled(false);
            // The switch is read on every call, so the same rewritten method returns a fresh
            // default's 0 again.
            assertEquals(0, read.getMethod("read", LazyOptional.class).invoke(null, absent), "a fresh default again");
        } finally {
            SharedDefaults.setEnabled(true);
        }
        // Once re-enabled, the shared default with its 7 is read again.
        assertEquals(7, read.getMethod("read", LazyOptional.class).invoke(null, absent));
    }

    @Test
    void onlyConstantStoresOfAPlainConstructorAreSafeAndOnlyTheirReadsAreRewritten() {
        ClassNode computed = pv("pvtest/Computed", true);
        // The nanoTime store rules out count; label still qualifies, so the count read is left
        // alone.
        assertEquals(Set.of("label"), PvRewrite.analyse(computed));
        assertArrayEquals(new int[] {0, 1}, PvRewrite.rewrite(procedure("pvtest/P1", computed.name), computed.name, Set.of("label")));

        ClassNode subclass = pv("pvtest/Sub", false);
        subclass.superName = "java/util/ArrayList";
        // With a superclass other than Object no field is accepted.
        assertEquals(Set.of(), PvRewrite.analyse(subclass));

        ClassNode old = procedure("pvtest/Old", computed.name);
        // Version V1_6 makes rewrite report -1 in its second entry and rewrite nothing.
        old.version = V1_6;
        assertArrayEquals(new int[] {0, -1}, PvRewrite.rewrite(old, computed.name, Set.of("count")));
    }

    @Test
    void thePluginRefusesUnknownMixinsAndModsThatAreNotLoaded() {
        SharedDefaultsPlugin plugin = new SharedDefaultsPlugin();
        // onLoad receives the mixin package; with only minecraft loaded, an unknown mixin and the
        // Cosmos carrier are both refused.
        plugin.onLoad("bons.furious.mixin.mcreator_pv_c49");
        LoadingModList.standIn(List.of("minecraft"));
        try {
            assertFalse(plugin.shouldApplyMixin("x.Procedure", "bons.furious.mixin.mcreator_pv_c49.Unknown"));
            assertFalse(plugin.shouldApplyMixin("net.lointain.cosmos.procedures.Sel1Procedure",
                    PvTargets.PKG + "CosmosPvCarrier"));
        } finally {
            LoadingModList.standIn(null);
        }
    }
}
