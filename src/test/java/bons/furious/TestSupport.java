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

    /**
     * A loader that defines the target class as a duck mixin leaves it (the mixin's interfaces, fields and methods
     * merged in) and the fresh classes again from their class files, so that they see that target; every other
     * class comes from the test's own loader.
     */
    public static ClassLoader ducked(String target, String mixin, String... fresh) {
        java.util.Set<String> again = java.util.Set.of(fresh);
        return new ClassLoader(TestSupport.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(target) && !again.contains(name)) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    Class<?> done = findLoadedClass(name);
                    if (done != null) return done;
                    try {
                        ClassNode node = read(name, null);
                        if (name.equals(target)) {
                            ClassNode duck = read(mixin, new org.objectweb.asm.commons.SimpleRemapper(
                                    mixin.replace('.', '/'), target.replace('.', '/')));
                            node.interfaces.addAll(duck.interfaces);
                            node.fields.addAll(duck.fields);
                            duck.methods.stream().filter(m -> !m.name.startsWith("<")).forEach(node.methods::add);
                        }
                        ClassWriter writer = new ClassWriter(0);
                        node.accept(writer);
                        byte[] bytes = writer.toByteArray();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }

            private ClassNode read(String name, org.objectweb.asm.commons.Remapper remapper) throws java.io.IOException {
                try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(remapper == null ? node
                            : new org.objectweb.asm.commons.ClassRemapper(node, remapper), 0);
                    return node;
                }
            }
        };
    }
}
