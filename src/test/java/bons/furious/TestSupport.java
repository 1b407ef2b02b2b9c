/*
 * Helpers shared by many tests. They build classes and class nodes with ASM in the shapes Mixin
 * leaves or plugins receive, run work on a thread marked as the render thread, and drive the
 * entity class count layer and PureConfig. Those two are driven by setting a system property or
 * the loading mod list first and only then calling their non-public reload methods by reflection,
 * so the reload sees the new input. It also supplies small fakes: a counted level, a mob in a
 * level of given players, a foreign density function, a rule source, a LocalRef, and entity search
 * Operations that record whether their walk is left out.
 */
package bons.furious;

import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.crittersandcompanions_c2.EntityClassCounts;
import com.mojang.blaze3d.systems.RenderSystem;
import java.util.concurrent.atomic.AtomicReference;
import net.minecraft.world.entity.Entity;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/** What several tests need: a class as Mixin leaves it, and a render thread. */
public final class TestSupport {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TestSupport() {
    }

    /** A class whose methods carry Mixin's merge mark, as Mixin leaves it: method name, then the mixin, per pair. */
    public static Class<?> merged(String... nameThenMixin) {
        // Flag 0 computes no frames or stack sizes, which is enough because every method written
        // is abstract and has no code.
        ClassWriter writer = new ClassWriter(0);
        // The class is abstract so that it may hold abstract methods; each call defines it in a
        // loader of its own, so repeated calls with the same class name do not clash.
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, "merged/Target", null, "java/lang/Object", null);
        // Arguments are read in pairs, so an odd count runs past the array: merged("tick",
        // "a.BMixin") yields one abstract void tick() marked with mixin a.BMixin.
        for (int i = 0; i < nameThenMixin.length; i += 2) {
            MethodVisitor method = writer.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_ABSTRACT, nameThenMixin[i], "()V", null, null);
            // Visible is true, so the mark is stored as a runtime-visible annotation that
            // reflection can read; priority 1000 is written with it.
            AnnotationVisitor mark = method.visitAnnotation("Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;", true);
            mark.visit("mixin", nameThenMixin[i + 1]);
            mark.visit("priority", 1000);
            mark.visitEnd();
            method.visitEnd();
        }
        byte[] bytes = writer.toByteArray();
        // The parent is MixinMerged's own loader, so the annotation on the new class resolves to
        // the same MixinMerged type the code under test reads.
        return new ClassLoader(MixinMerged.class.getClassLoader()) {
            Class<?> define() {
                return defineClass(null, bytes, 0, bytes.length);
            }
        }.define();
    }

    /** Runs the work on a thread of its own that is the render thread meanwhile. */
    public static void onRenderThread(Runnable work) throws Exception {
        // A throwable from the work is kept and rethrown on the caller after join, so a failed
        // check on the render thread fails the test instead of only reaching that thread's
        // uncaught handler.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            // The new thread marks itself as the render thread before the work starts.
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
        // The resource name is resolved in the class's own package from its simple name, so this
        // finds the file of a top-level class; a nested class's file carries the Outer$ prefix.
        try (java.io.InputStream in = type.getResourceAsStream(type.getSimpleName() + ".class")) {
            ClassNode node = new ClassNode();
            // Flag 0 keeps code, debug information and frames.
            new ClassReader(in).accept(node, 0);
            return node;
        }
    }

    /** A class node as a mixin plugin sees it: one method of the given body. */
    public static ClassNode classWith(String owner, String name, String desc, AbstractInsnNode... body) {
        // Only the class name and the one method are filled in, and the instructions are added in
        // the order given.
        ClassNode node = new ClassNode();
        node.name = owner;
        MethodNode method = new MethodNode(Opcodes.ACC_PUBLIC, name, desc, null, null);
        for (AbstractInsnNode insn : body) method.instructions.add(insn);
        node.methods.add(method);
        return node;
    }

    /** A level the entity class count layer counts, as its level mixin makes every level. */
    public static net.minecraft.world.level.Level countedLevel() {
        return new CountedLevel();
    }

    /**
     * Each instance owns one Storage, so every countedLevel() call gives a level whose counts are
     * its own.
     */
    public static final class CountedLevel extends net.minecraft.world.level.Level implements EntityClassCounts.CountedLevel {
        private final EntityClassCounts.Storage storage = new EntityClassCounts.Storage();

        @Override
        public EntityClassCounts.Storage bons$classCountStorage() {
            return storage;
        }
    }

    /** The count layer reads its declaration files again: those in the folder, or the jar's groups' when null. */
    public static void countClassesFrom(java.nio.file.Path folder) throws Exception {
        String property = "bons_and_furious.entityClassCountLayer.registrations";
        // Clearing the property sends the layer back to the jar's groups, and setting it points
        // the layer at the folder; the reload afterwards makes the change take effect.
        if (folder == null) System.clearProperty(property);
        else System.setProperty(property, folder.toString());
        reloadEntityClassCounts();
    }

    /** Whether a walk over the level for the class is left out: the question the walk mixin asks. */
    public static boolean walkLeftOut(Object level, Class<?> type) {
        // The class must be an Entity subclass, and asSubclass runs only when leaveOut calls the
        // supplier, throwing ClassCastException otherwise.
        return EntityWalks.leaveOut(level, () -> type.asSubclass(Entity.class));
    }

    /** An entity search (level, class, ...) that notes whether its walk is left out and answers {@code found}. */
    @SuppressWarnings("rawtypes")
    public static com.llamalad7.mixinextras.injector.wrapoperation.Operation<java.util.List> search(
            java.util.List<Boolean> leftOut, java.util.List<?> found) {
        // Reads the first argument as the level and the second as the class, adds one answer per
        // call to leftOut, and returns found without running a real search; the list's length
        // therefore counts the calls.
        return args -> {
            leftOut.add(walkLeftOut(args[0], (Class<?>) args[1]));
            return found;
        };
    }

    /** The entity class count layer reads its declarations again for these loaded mods (none: the list is cleared). */
    public static void countEntityClassesOf(String... mods) throws Exception {
        // No mods becomes null, which restores the default list rather than handing over an empty
        // one.
        net.minecraftforge.fml.loading.LoadingModList.standIn(mods.length == 0 ? null : java.util.List.of(mods));
        reloadEntityClassCounts();
    }

    /** A search (level, class, box) that records whether its entity walk is left out, and finds {@code found}. */
    @SuppressWarnings("rawtypes")
    public static com.llamalad7.mixinextras.injector.wrapoperation.Operation<java.util.List> walkProbe(java.util.List<Boolean> leftOut, java.util.List<?> found) {
        return search(leftOut, found);
    }

    /**
     * A loader that defines the target class as a duck mixin leaves it (the mixin's interfaces, fields and methods
     * merged in) and the fresh classes again from their class files, so that they see that target; every other
     * class comes from the test's own loader.
     */
    public static ClassLoader ducked(String target, String mixin, String... fresh) {
        // Target, mixin and fresh names are binary names with dots.
        java.util.Set<String> again = java.util.Set.of(fresh);
        return new ClassLoader(TestSupport.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only the target and the fresh classes are defined here; every other name goes to
                // the parent, so shared types stay the same Class objects as in the test.
                if (!name.equals(target) && !again.contains(name)) return super.loadClass(name, resolve);
                // The per-name lock and the findLoadedClass check ensure each name is defined only
                // once; a second defineClass for a name would throw LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> done = findLoadedClass(name);
                    if (done != null) return done;
                    try {
                        ClassNode node = read(name, null);
                        if (name.equals(target)) {
                            // The remapper renames the mixin's internal name to the target's, so
                            // the mixin's references to itself in fields and method bodies point
                            // at the target once merged.
                            ClassNode duck = read(mixin, new org.objectweb.asm.commons.SimpleRemapper(
                                    mixin.replace('.', '/'), target.replace('.', '/')));
                            node.interfaces.addAll(duck.interfaces);
                            node.fields.addAll(duck.fields);
                            // Names starting with "<" are constructors and the static initializer;
                            // they are skipped so the target keeps its own, and every other mixin
                            // method is appended.
                            duck.methods.stream().filter(m -> !m.name.startsWith("<")).forEach(node.methods::add);
                        }
                        // Flag 0 writes the frames and stack sizes read from the files as they
                        // are, without recomputing them.
                        ClassWriter writer = new ClassWriter(0);
                        node.accept(writer);
                        byte[] bytes = writer.toByteArray();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        // A failure to read a class file is reported as the class not being found.
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }

            private ClassNode read(String name, org.objectweb.asm.commons.Remapper remapper) throws java.io.IOException {
                // Class files are read as resources of the parent, the test's own loader, because
                // this loader has no resources of its own.
                try (java.io.InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(remapper == null ? node
                            : new org.objectweb.asm.commons.ClassRemapper(node, remapper), 0);
                    return node;
                }
            }
        };
    }

    /** The entity class count layer reads its declaration files again with these mods loaded (null: the default). */
    public static void countEntityClassesWith(java.util.Collection<String> mods) throws Exception {
        // Unlike countEntityClassesOf, the collection is passed on as given, so only null restores
        // the default and an empty collection stays empty.
        net.minecraftforge.fml.loading.LoadingModList.standIn(mods);
        reloadEntityClassCounts();
    }

    /** The entity class count layer reads its declaration files again, for the levels made after it. */
    public static void reloadEntityClassCounts() throws Exception {
        // reload is looked up as a declared method and opened with setAccessible; it is invoked
        // with no receiver, so it must be static, and anything it throws arrives wrapped in
        // InvocationTargetException.
        java.lang.reflect.Method reload =
                bons.furious.patch.crittersandcompanions_c2.EntityClassCounts.class.getDeclaredMethod("reload");
        reload.setAccessible(true);
        reload.invoke(null);
    }

    /** A search that records whether the walk mark of its level and class (its first two arguments) leaves it out. */
    @SuppressWarnings("rawtypes")
    public static com.llamalad7.mixinextras.injector.wrapoperation.Operation<java.util.List> markedSearch(
            java.util.List<Boolean> leftOut) {
        // Each call answers a fresh empty list, so a search built here never finds anything.
        return search(leftOut, new java.util.ArrayList<>());
    }

    /** A local variable as MixinExtras' {@code @Share}/{@code @Local} hands it over: starts empty. */
    public static <T> com.llamalad7.mixinextras.sugar.ref.LocalRef<T> localRef() {
        // Each call makes a holder of its own whose value starts as null.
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

    /** A surface rule source of a kind of its own (not Minecraft's, so never counted pure) that applies as given. */
    public static net.minecraft.world.level.levelgen.SurfaceRules.RuleSource ruleSource(java.util.function.Function<
            net.minecraft.world.level.levelgen.SurfaceRules.Context, net.minecraft.world.level.levelgen.SurfaceRules.SurfaceRule> apply) {
        return new net.minecraft.world.level.levelgen.SurfaceRules.RuleSource() {
            @Override
            public net.minecraft.world.level.levelgen.SurfaceRules.SurfaceRule apply(net.minecraft.world.level.levelgen.SurfaceRules.Context context) {
                return apply.apply(context);
            }

            @Override
            public net.minecraft.util.KeyDispatchDataCodec<? extends net.minecraft.world.level.levelgen.SurfaceRules.RuleSource> m_213795_() {
                return null;
            }
        };
    }

    /** A mob (a slime when asked) in a level whose players are the given ones. */
    public static net.minecraft.world.entity.LivingEntity mobAmong(boolean slime, net.minecraft.world.entity.player.Player... players) {
        // The level's m_6907_ answers the given players as a fixed list, which rejects a null
        // player, and the mob's m_9236_ answers that level.
        net.minecraft.world.level.Level level = new net.minecraft.world.level.Level(false) {
            @Override
            public java.util.List<net.minecraft.world.entity.player.Player> m_6907_() {
                return java.util.List.of(players);
            }
        };
        return slime ? new net.minecraft.world.entity.monster.Slime() {
            @Override
            public net.minecraft.world.level.Level m_9236_() {
                return level;
            }
        } : new net.minecraft.world.entity.LivingEntity() {
            @Override
            public net.minecraft.world.level.Level m_9236_() {
                return level;
            }
        };
    }

    /** A density function of another mod. */
    public static final class ForeignDensity implements net.minecraft.world.level.levelgen.DensityFunction {
        public double m_207386_(FunctionContext context) {
            return 0;
        }

        public void m_207362_(double[] densities, ContextProvider provider) {
        }

        public double m_207402_() {
            return 0;
        }

        public double m_207401_() {
            return 0;
        }
    }

    /** PureConfig reads these config file lines (none: no file) from a folder of their own. */
    public static void config(String... lines) throws Exception {
        // With no lines the property is cleared, so PureConfig reads no file.
        if (lines.length == 0) {
            System.clearProperty("bons_and_furious.configDir");
        } else {
            // Each call writes bons_and_furious.properties, one line per argument, into a new
            // temporary directory, so earlier calls leave nothing behind in it.
            java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("bons_and_furious-config");
            java.nio.file.Files.write(dir.resolve("bons_and_furious.properties"), java.util.List.of(lines));
            System.setProperty("bons_and_furious.configDir", dir.toString());
        }
        // Reloads by reflection as reloadEntityClassCounts does, so the new directory or its
        // absence takes effect at once.
        java.lang.reflect.Method reload = bons.pure.config.PureConfig.class.getDeclaredMethod("reload");
        reload.setAccessible(true);
        reload.invoke(null);
    }
}
