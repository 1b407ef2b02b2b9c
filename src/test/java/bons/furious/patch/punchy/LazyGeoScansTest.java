/*
 * Tests LazyGeoScans.callsReaders. It scans class bytes for a call to getGeoModel or
 * getBonesForTarget on ResourcePackGeoRegistry, and answers true when the constant pool can't be
 * read.
 */
package bons.furious.patch.punchy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class LazyGeoScansTest {
    /** A class whose one method calls the named static method of Punchy's geo registry. */
    private static byte[] calling(String method) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "probe/Reader", null, "java/lang/Object", null);
        MethodVisitor body = writer.visitMethod(Opcodes.ACC_STATIC, "read", "()V", null, null);
        body.visitCode();
        // Puts a long constant in the pool. It takes two pool slots, so a scan has to step over it
        // correctly to reach the method reference.
        body.visitLdcInsn(12L);
        body.visitInsn(Opcodes.POP2);
        body.visitInsn(Opcodes.ACONST_NULL);
        body.visitMethodInsn(Opcodes.INVOKESTATIC, "punchy/client/model/ResourcePackGeoRegistry", method,
                "(Lnet/minecraft/resources/ResourceLocation;)Lpunchy/client/model/BedrockGeoModel;", false);
        body.visitInsn(Opcodes.POP);
        body.visitInsn(Opcodes.RETURN);
        body.visitMaxs(0, 0);
        body.visitEnd();
        writer.visitEnd();
        return writer.toByteArray();
    }

    @Test
    void aClassCallingEitherReaderCountsAsAReader() {
        assertTrue(LazyGeoScans.callsReaders(calling("getGeoModel")));
        assertTrue(LazyGeoScans.callsReaders(calling("getBonesForTarget")));
        assertFalse(LazyGeoScans.callsReaders(calling("load")));
    }

    @Test
    void bytesThatAreNoClassOrAnUnknownConstantDecideSafely() {
        // Bytes that are not a class at all are read as calling no reader.
        assertFalse(LazyGeoScans.callsReaders(new byte[] {1, 2, 3}));
        byte[] odd = calling("load");
        // Byte 10 is the tag of the first constant-pool entry, after the 4-byte magic, the two
        // 2-byte version numbers and the 2-byte count.
        odd[10] = 99;
        assertTrue(LazyGeoScans.callsReaders(odd), "an unknown tag counts as a reader");
        // A null class is never deferred.
        assertFalse(LazyGeoScans.defer(null));
    }
}
