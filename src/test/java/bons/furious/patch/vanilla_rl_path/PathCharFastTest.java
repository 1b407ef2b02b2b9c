package bons.furious.patch.vanilla_rl_path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class PathCharFastTest {

    @Test
    void acceptedPathCharactersAreAnsweredWithoutTheOriginalCheck() {
        AtomicInteger calls = new AtomicInteger();
        Operation<Boolean> validPathChar = args -> {
            calls.incrementAndGet();
            return ResourceLocation.m_135828_((char) args[0]);
        };
        for (char ch : "az09_-/.".toCharArray()) {
            assertTrue(PathCharFast.pathChar(ch, validPathChar));
        }
        assertEquals(0, calls.get());
        assertFalse(PathCharFast.pathChar('A', validPathChar));
        assertFalse(PathCharFast.pathChar(':', validPathChar));
        assertEquals(2, calls.get());
    }

    /** A class whose methods carry Mixin's merge mark, as Mixin leaves it: method name, then the mixin, per pair. */
    private static Class<?> merged(String... nameThenMixin) {
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "merged/Target", null, "java/lang/Object", null);
        for (int i = 0; i < nameThenMixin.length; i += 2) {
            MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, nameThenMixin[i], "()V", null, null);
            AnnotationVisitor mark = method.visitAnnotation("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;", true);
            mark.visit("mixin", nameThenMixin[i + 1]);
            mark.visit("priority", 1000);
            mark.visitEnd();
            method.visitEnd();
        }
        byte[] bytes = writer.toByteArray();
        return new ClassLoader(MixinMerged.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
    }

    @Test
    void onlyUnknownDollarNamedOrReliedOnMembersKeepTheFastPathOff() {
        assertNull(PathCharFast.unknownMember(ResourceLocation.class));
        String strings = "bons.furious.mixin.vanilla_lookup_loops.ResourceLocationStringMixin";
        assertNull(PathCharFast.unknownMember(merged("handler$zza000$bons$keptText", strings,
                "modify$zzb000$bons$keepText", strings, "plainName", "other.mod.Mixin")));
        assertEquals("other.mod.Mixin -> wrap$zzc000$other$path",
                PathCharFast.unknownMember(merged("wrap$zzc000$other$path", "other.mod.Mixin")));
        assertEquals(strings + " -> m_135828_", PathCharFast.unknownMember(merged("m_135828_", strings)));
    }
}
