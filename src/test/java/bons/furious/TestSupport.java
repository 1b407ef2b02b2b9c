package bons.furious;

import java.util.concurrent.atomic.AtomicReference;

import com.mojang.blaze3d.systems.RenderSystem;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

/** What several tests need: a class as Mixin leaves it, and a render thread. */
public final class TestSupport {
    private TestSupport() {
    }

    /** A class whose methods carry Mixin's merge mark, as Mixin leaves it: method name, then the mixin, per pair. */
    public static Class<?> merged(String... nameThenMixin) {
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

    /** Runs the work on a thread of its own that is the render thread meanwhile. */
    public static void onRenderThread(Runnable work) throws Exception {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            RenderSystem.initRenderThread();
            try {
                work.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        thread.join();
        if (failure.get() != null) throw new AssertionError(failure.get());
    }

    /** The class file of a class, as a tree. */
    public static ClassNode classNode(Class<?> type) throws java.io.IOException {
        try (java.io.InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** A local variable as MixinExtras' {@code @Share}/{@code @Local} hands it over: starts empty. */
    public static <T> com.llamalad7.mixinextras.sugar.ref.LocalRef<T> localRef() {
        return new com.llamalad7.mixinextras.sugar.ref.LocalRef<>() {
            private T value;

            public T get() {
                return value;
            }

            public void set(T value) {
                this.value = value;
            }
        };
    }
}
