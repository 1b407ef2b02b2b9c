package bons.furious.patch.geckolib_constant_resources;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * GeckoLib calls {@code getModelResource}, {@code getTextureResource} and {@code getAnimationResource}
 * from its render path. Where the bytecode of such a getter proves that it always builds an equal
 * {@link net.minecraft.resources.ResourceLocation ResourceLocation}, the first answer is kept and
 * handed out again.
 *
 * <p>MCreator's texture getter builds its location from the entity's texture name:
 *
 * <pre>{@code new ResourceLocation(namespace, prefix + animatable.getTexture() + suffix)}</pre>
 *
 * <p>For that shape one location is kept per texture name, up to {@link #TEXTURES_PER_MODEL} names,
 * and only when the entity's {@code getTexture()} is a plain read of a constant synched data key.
 * The name is read on every call; a location is only answered from the memo for a name that the
 * original getter has already turned into exactly that location.
 */
public final class ConstantResources {
    private ConstantResources() {
    }

    /**
     * Volatile and read on every call, so reuse can be switched off while running. The shadow
     * flags are fixed when the class is initialised.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.geckolibConstantResourceReuse", "true"));

    /**
     * Call the original every time and compare it with the kept answer, handing out the original's.
     * Off unless the system property is set.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.geckolibConstantResourceReuse.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The memo for MCreator's texture shape: one location per distinct texture name. */
    public static volatile boolean textureEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.geckolibTextureTemplateMemo", "true"));

    public static final boolean TEXTURE_SHADOW = Boolean.getBoolean(
            "bons_and_furious.geckolibTextureTemplateMemo.shadow");
    public static final AtomicLong TEXTURE_SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong TEXTURE_SHADOW_MISMATCHES = new AtomicLong();

    /**
     * How many classes have been analysed, how many getters were accepted as constant, how many of
     * those through {@code fromNamespaceAndPath}, and how many texture templates were found.
     */
    public static final AtomicLong CLASSES = new AtomicLong();
    public static final AtomicLong ACCEPTED = new AtomicLong();
    public static final AtomicLong ACCEPTED_B = new AtomicLong();
    public static final AtomicLong TEMPLATES = new AtomicLong();

    /**
     * How many texture names are kept per template. Once the memo is full, names that miss it are
     * counted in {@code fullMisses}; after more than this many such misses the template is given up.
     */
    public static final int TEXTURES_PER_MODEL = 64;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announced;
    private static volatile boolean textureAnnounced;

    /** Indices of the getters in {@link #NAMES}. */
    public static final int MODEL = 0, TEXTURE = 1, ANIMATION = 2;
    static final String[] NAMES = {
            "getModelResource", "getTextureResource", "getAnimationResource"};

    /** {@code software.bernie.geckolib.core.animatable.GeoAnimatable}, in internal names. */
    static final String GEO_ANIMATABLE = "software/bernie/geckolib/core/animatable/GeoAnimatable";
    /** {@code net.minecraft.resources.ResourceLocation}. */
    static final String RL = "net/minecraft/resources/ResourceLocation";
    static final String RL_DESC = "L" + RL + ";";
    /** The arguments of the constructor and of {@code fromNamespaceAndPath}, {@code (Ljava/lang/String;Ljava/lang/String;)}. */
    static final String SS_DESC = "(Ljava/lang/String;Ljava/lang/String;)";
    /** Owner of the bootstrap method {@code makeConcatWithConstants} used for string concatenation. */
    static final String CONCAT_FACTORY = "java/lang/invoke/StringConcatFactory";
    /** {@code net.minecraft.network.syncher.SynchedEntityData}. */
    static final String SYNCHED = "net/minecraft/network/syncher/SynchedEntityData";

    /**
     * One getter.
     *
     * <ul>
     *   <li>{@code A}: {@code new ResourceLocation(ns, path)} with constant strings,
     *   <li>{@code B}: the same, built through {@code fromNamespaceAndPath} instead,
     *   <li>{@code T}: MCreator, {@link #template} holds one location per texture name.
     * </ul>
     */
    public static final class Getter {
        /** Whether every call hands out a location {@code equals} to the first one. */
        public final boolean constant;
        /** The parameter type of the implementation that runs. */
        public final Class<?> param;
        /**
         * The text reason for the verdict, such as "constant" or "no implementation".
         */
        public final String why;
        /** {@code A}, {@code B}, or {@code T}; {@code null} when the getter is none of them. */
        public final String shape;
        /** Only at {@code T}: the texture template. */
        public final Template template;
        /**
         * The first non-null answer of a constant getter. It is null until then.
         */
        volatile ResourceLocation value;

        Getter(boolean constant, Class<?> param, String why) {
            // Getters built through this constructor get shape A when constant, and no shape and
            // no template otherwise.
            this(constant, param, why, constant ? "A" : null, null);
        }

        Getter(boolean constant, Class<?> param, String why, String shape, Template template) {
            this.constant = constant;
            this.param = param;
            this.why = why;
            this.shape = shape;
            this.template = template;
        }
    }

    /**
     * What turns the text of {@code getTexture()} into a location.
     *
     * <p>The text itself is not part of this: it can change between calls, so {@link #texture}
     * reads it on every call, and a location is only answered from {@link #kept}, where it was put
     * after the original getter built it from that text with this namespace, prefix and suffix.
     */
    public static final class Template {
        /** The namespace of the constructor call. */
        public final String namespace;
        /** The part of the path before the texture name. */
        public final String prefix;
        /** The part of the path after the texture name. */
        public final String suffix;
        /** The class that declares the {@code getTexture()} the getter calls. */
        public final Class<?> owner;
        /** {@code (Object)String}, a virtual call of {@code getTexture()}. */
        final MethodHandle getTexture;
        /** Locations already handed out, by texture name. Entries are never removed. */
        final ConcurrentHashMap<String, ResourceLocation> kept = new ConcurrentHashMap<>();
        /** Texture names that missed while the memo was full. */
        int fullMisses;
        /**
         * The memo is given up for this getter: more than {@link #TEXTURES_PER_MODEL} names missed
         * while the memo was full.
         */
        boolean spent;

        Template(String namespace, String prefix, String suffix, Class<?> owner,
                 MethodHandle getTexture) {
            this.namespace = namespace;
            this.prefix = prefix;
            this.suffix = suffix;
            this.owner = owner;
            this.getTexture = getTexture;
        }

        /** How many different texture names are kept. */
        public int keptCount() {
            return kept.size();
        }

        /** Whether a location for this texture name is kept. */
        public boolean keeps(String texture) {
            // ConcurrentHashMap does not accept a null key
            return texture != null && kept.containsKey(texture);
        }

        /** Whether the memo has been given up. */
        public boolean spent() {
            return spent;
        }
    }

    /**
     * Computed once per class. Each getter's failure is caught on its own, so one failing getter
     * does not hide the other two.
     */
    private static final ClassValue<Getter[]> GETTERS = new ClassValue<Getter[]>() {
        @Override
        protected Getter[] computeValue(Class<?> type) {
            // The size 3 matches NAMES, indexed by MODEL, TEXTURE and ANIMATION.
            Getter[] out = new Getter[3];
            for (int i = 0; i < 3; i++) {
                try {
                    out[i] = analyse(type, i);
                } catch (Throwable t) {
                    // this getter is left for the original, the other two continue
                    out[i] = new Getter(false, null, "not analysed: " + t);
                }
                if (out[i].constant) {
                    ACCEPTED.incrementAndGet();
                    if ("B".equals(out[i].shape)) {
                        ACCEPTED_B.incrementAndGet();
                    }
                }
                if (out[i].template != null) {
                    TEMPLATES.incrementAndGet();
                }
            }
            CLASSES.incrementAndGet();
            return out;
        }
    };

    /**
     * Any failure while reading or matching the bytecode counts as not a plain read.
     */
    private static final ClassValue<Boolean> PLAIN_TEXTURE =
            new ClassValue<Boolean>() {
                @Override
                protected Boolean computeValue(Class<?> type) {
                    try {
                        return plainTextureRead(type);
                    } catch (Throwable t) {
                        return Boolean.FALSE;
                    }
                }
            };

    /**
     * Wraps the three getters. {@code animatable} is the getter's argument, {@code index} one of
     * {@link #MODEL}, {@link #TEXTURE} or {@link #ANIMATION}.
     */
    public static ResourceLocation get(Object model, Object animatable, int index,
                                       Operation<ResourceLocation> original) {
        if (!enabled) return original.call(model, animatable);
        // Each concrete class is analysed on its own, because the implementation that runs differs
        // per class.
        Getter g = GETTERS.get(model.getClass())[index];
        // g.param is null only for non-constant getters, and those are sent away by the first
        // test, so isInstance never runs on null. A null animatable passes through and is left to the
        // original.
        if (!g.constant || (animatable != null && !g.param.isInstance(animatable))) {
            return original.call(model, animatable);
        }
        ResourceLocation kept = g.value;
        if (kept != null) {
            // Only a non-null first answer is kept. Every later call is answered without running
            // the getter, unless SHADOW is set.
            return SHADOW ? shadow(kept, model, animatable, original, index) : kept;
        }
        // Two first calls may both run the original and both write value. The analysis proved the
        // answers equal, so either one may stay.
        ResourceLocation created = original.call(model, animatable);
        if (created != null) {
            g.value = created;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: geckolib_constant_resource_reuse: GeckoLib models with "
                        + "constant model / texture / animation files hand out one location each{}",
                        SHADOW ? " (SHADOW MODE: the original runs every time and is compared)" : "");
            }
        }
        return created;
    }

    /** MCreator's {@code getTextureResource}, see {@link Template}. */
    public static ResourceLocation texture(Object model, Object animatable,
                                           Operation<ResourceLocation> original) {
        // With no argument there is no receiver to read the texture name from.
        if (!textureEnabled || animatable == null) return original.call(model, animatable);
        Getter g = GETTERS.get(model.getClass())[TEXTURE];
        Template t = g.template;
        // animatable must be of the typed parameter. The getTexture handle casts its receiver to the
        // owner, which that parameter extends.
        if (t == null || t.spent || !g.param.isInstance(animatable)) {
            return original.call(model, animatable);
        }
        // only when the entity's getTexture() is a plain read of a constant synched key
        if (!PLAIN_TEXTURE.get(animatable.getClass())) {
            return original.call(model, animatable);
        }
        // the name is read on every call, since it can change
        String texture;
        try {
            // invokeExact needs the call site to be exactly (Object)String. That holds because
            // animatable is declared Object and the result is cast to String. Changing either one throws
            // WrongMethodTypeException, which the catch below turns into a call of the original.
            texture = (String) t.getTexture.invokeExact(animatable);
        } catch (Throwable thrown) {
            return original.call(model, animatable);
        }
        // A null name is never looked up, because ConcurrentHashMap rejects null keys.
        if (texture != null) {
            ResourceLocation hit = t.kept.get(texture);
            if (hit != null) {
                return TEXTURE_SHADOW ? textureShadow(hit, model, animatable, original, texture) : hit;
            }
        }
        ResourceLocation created = original.call(model, animatable);
        // A null name never counts as a miss. Once 64 names are kept, each unseen name runs the
        // original and is not kept. The 65th such miss gives up the template (fullMisses 65 > 64).
        // Names already kept hit above and never reach this branch.
        if (texture == null || t.kept.size() < TEXTURES_PER_MODEL) {
            // only a location that the template builds from this name is kept
            if (texture != null && created != null && t.namespace.equals(created.m_135827_())
                    && created.m_135815_().equals(t.prefix + texture + t.suffix)) {
                // putIfAbsent keeps the first location when two calls race on the same name. The
                // losing call still returns its own equal location.
                t.kept.putIfAbsent(texture, created);
                if (!textureAnnounced) {
                    textureAnnounced = true;
                    LOGGER.info("Bons and Furious: geckolib_texture_template_memo: MCreator GeckoLib "
                            + "textures hand out one location per texture name{}",
                            TEXTURE_SHADOW
                                    ? " (SHADOW MODE: the original runs every time and is compared)" : "");
                }
            }
        } else if (++t.fullMisses > TEXTURES_PER_MODEL) {
            // Nothing in this class clears spent. From here on this template always defers to the
            // original, and its kept entries are no longer read.
            t.spent = true;
        }
        return created;
    }

    /** What {@link #get} sees for a type, analysed if it has not been so yet. */
    public static Getter[] getters(Class<?> type) {
        return GETTERS.get(type);
    }

    /** Whether the type's {@code getTexture()} is a plain read of a constant synched key. */
    public static boolean plainTexture(Class<?> type) {
        return PLAIN_TEXTURE.get(type);
    }

    /** Still run, and hand what GeckoLib would have handed, but check it against what we kept. */
    private static ResourceLocation shadow(ResourceLocation kept, Object model, Object animatable,
                                           Operation<ResourceLocation> original, int index) {
        ResourceLocation real = original.call(model, animatable);
        SHADOW_CHECKS.incrementAndGet();
        // Besides equals, both parts must be the very same instances. A location that is equal but
        // built from other string instances still counts as a mismatch.
        boolean same = real != null && real.equals(kept)
                && real.m_135827_() == kept.m_135827_()
                && real.m_135815_() == kept.m_135815_();
        // Only the first 20 mismatches are logged, but the counter keeps counting all of them.
        if (!same && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: geckolib_constant_resource_reuse SHADOW MISMATCH {}: {}.{} "
                            + "answered {}, kept {}", SHADOW_MISMATCHES.get(),
                    model.getClass().getName(), NAMES[index], real, kept);
        }
        return real;
    }

    /** Every call the original, compared against the location kept for the texture name. */
    private static ResourceLocation textureShadow(ResourceLocation hit, Object model, Object animatable,
                                                  Operation<ResourceLocation> original, String texture) {
        ResourceLocation real = original.call(model, animatable);
        TEXTURE_SHADOW_CHECKS.incrementAndGet();
        // Only the first part is compared by identity here. The path counts only through equals.
        boolean same = real != null && real.equals(hit)
                && real.m_135827_() == hit.m_135827_();
        if (!same && TEXTURE_SHADOW_MISMATCHES.incrementAndGet() <= 20) {
            LOGGER.warn("Bons and Furious: geckolib_texture_template_memo SHADOW MISMATCH {}: "
                            + "{}.getTextureResource answered {}, kept {} for texture {}",
                    TEXTURE_SHADOW_MISMATCHES.get(), model.getClass().getName(),
                    real, hit, texture);
        }
        return real;
    }

    // --- the analysis --------------------------------------------------------------------------

    /**
     * Whether {@code ResourceLocation.fromNamespaceAndPath} exists as a static factory returning a
     * {@code ResourceLocation} and is not merged by a mixin.
     */
    public static final boolean FNAP_OK = fnapOk();

    /**
     * Evaluated once, when this class is initialised. Any reflection failure counts as absent.
     */
    static boolean fnapOk() {
        try {
            java.lang.reflect.Method m = ResourceLocation.class.getMethod(
                    "fromNamespaceAndPath", String.class, String.class);
            return java.lang.reflect.Modifier.isStatic(m.getModifiers())
                    && m.getReturnType() == ResourceLocation.class
                    && m.getAnnotation(MixinMerged.class) == null;
        } catch (Throwable t) {
            return false;
        }
    }

    static Getter analyse(Class<?> modelClass, int index) throws Exception {
        String name = NAMES[index];
        Class<?> geoAnimatable = Class.forName(GEO_ANIMATABLE.replace('/', '.'), false,
                ConstantResources.class.getClassLoader());

        // the implementation that runs for this class
        java.lang.reflect.Method candidate = dispatched(modelClass, name, geoAnimatable);
        if (candidate == null) return new Getter(false, null, "no implementation");

        MethodNode node = node(candidate.getDeclaringClass(), name,
                "(L" + GEO_ANIMATABLE + ";)" + RL_DESC);
        if (node == null) return new Getter(false, null, "bytecode not found for " + candidate);
        // Any method carrying MixinMerged on the declaring class makes the whole getter
        // unaccepted.
        if (merged(candidate.getDeclaringClass())) {
            return new Getter(false, null, "a mixin changes " + candidate.getDeclaringClass().getName());
        }

        // a generic bridge casts the GeoAnimatable and calls the typed implementation
        String[] bridge = bridge(node);
        java.lang.reflect.Method real = candidate;
        MethodNode realNode = node;
        Class<?> param = geoAnimatable;
        if (bridge != null) {
            // A bridge that forwards to a different method name is not followed.
            if (!bridge[2].equals(name)) {
                return new Getter(false, null, "the bridge calls " + bridge[2]);
            }
            param = Class.forName(bridge[0].replace('/', '.'), false, modelClass.getClassLoader());
            // the bridge's call must dispatch into this class
            Class<?> callOwner = Class.forName(bridge[1].replace('/', '.'), false, modelClass.getClassLoader());
            // The owner of the bridge's call must be a supertype of the analysed class, so the
            // virtual call lands in this class's hierarchy.
            if (!callOwner.isAssignableFrom(modelClass)) {
                return new Getter(false, null, "the bridge calls into " + callOwner.getName());
            }

            // The typed implementation is searched with the exact cast type as parameter, from the
            // analysed class upward.
            java.lang.reflect.Method r = dispatched(modelClass, name, param);
            if (r == null) return new Getter(false, null, "no typed implementation");
            real = r;
            realNode = node(real.getDeclaringClass(), name,
                    "(" + "L" + bridge[0] + ";)" + RL_DESC);
            if (realNode == null) return new Getter(false, null, "bytecode not found for " + real);
            if (merged(real.getDeclaringClass())) {
                return new Getter(false, null, "a mixin changes " + real.getDeclaringClass().getName());
            }
        }

        int mod = real.getModifiers();
        // Only a public instance method that is neither synchronized nor native is accepted.
        if (!java.lang.reflect.Modifier.isPublic(mod)
                || java.lang.reflect.Modifier.isStatic(mod)
                || java.lang.reflect.Modifier.isSynchronized(mod)
                || java.lang.reflect.Modifier.isNative(mod)) {
            return new Getter(false, null, "modifiers " + java.lang.reflect.Modifier.toString(mod));
        }

        if (constant(realNode)) {
            // sharing relies on equals of the location, not on identity of instances
            return new Getter(true, param, "constant", "A", null);
        }
        if (constantB(realNode)) {
            // the same through fromNamespaceAndPath, trusted only while the factory itself is unchanged
            if (!FNAP_OK) {
                return new Getter(false, null, "ResourceLocation.fromNamespaceAndPath is absent or replaced by a mixin");
            }
            return new Getter(true, param, "constant (fromNamespaceAndPath)", "B", null);
        }
        // MCreator's texture template: only on the texture getter and only behind a typed bridge
        if (index == TEXTURE && param != geoAnimatable) {
            Template t = template(realNode, param, modelClass.getClassLoader());
            if (t != null) return new Getter(false, param, "texture template", "T", t);
        }
        return new Getter(false, null, "not a constant location");
    }

    /** The most specific declaration, or {@code null}; also {@code null} when that one is abstract or not public. */
    static java.lang.reflect.Method dispatched(Class<?> clazz, String name, Class<?> param) {
        // Only superclasses are walked, not interfaces. The first declaration with this exact
        // parameter and return type decides. An abstract or non-public one gives null rather than
        // a further search.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != 1
                        || m.getParameterTypes()[0] != param
                        || m.getReturnType() != ResourceLocation.class) {
                    continue;
                }
                if (java.lang.reflect.Modifier.isAbstract(m.getModifiers())
                        || !java.lang.reflect.Modifier.isPublic(m.getModifiers())) {
                    return null;
                }
                return m;
            }
        }
        return null;
    }

    static boolean merged(Class<?> clazz) {
        for (java.lang.reflect.Method m : clazz.getDeclaredMethods()) {
            if (m.getAnnotation(MixinMerged.class) != null) return true;
        }
        return false;
    }

    static MethodNode node(Class<?> clazz, String name, String desc) throws Exception {
        ClassNode cn = classNode(clazz);
        if (cn == null) return null;
        for (MethodNode mn : cn.methods) {
            if (mn.name.equals(name) && mn.desc.equals(desc)) return mn;
        }
        return null;
    }

    static ClassNode classNode(Class<?> clazz) throws Exception {
        String resource = clazz.getName().replace('.', '/') + ".class";
        ClassLoader loader = clazz.getClassLoader();
        byte[] bytes;
        // A class from the bootstrap loader has a null loader, so the system loader is asked for
        // the resource instead.
        try (InputStream in = loader != null
                ? loader.getResourceAsStream(resource)
                : ClassLoader.getSystemResourceAsStream(resource)) {
            // A missing class file means no bytecode, and the getter is then not accepted.
            if (in == null) return null;
            bytes = in.readAllBytes();
        }
        ClassNode cn = new ClassNode();
        // Debug info and frames are skipped. Only the instruction shape is matched.
        new ClassReader(bytes).accept(cn, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return cn;
    }

    /** All real instructions, without labels and line numbers. */
    static List<AbstractInsnNode> code(MethodNode node) {
        List<AbstractInsnNode> out = new ArrayList<>();
        for (AbstractInsnNode in : node.instructions) {
            // labels, line numbers and frames have opcode -1
            if (in.getOpcode() >= 0) out.add(in);
        }
        return out;
    }

    /**
     * {@code (GeoAnimatable animatable) { return getModelResource((T) animatable); }}
     *
     * <p>Two loads, a {@code CHECKCAST}, an {@code INVOKEVIRTUAL} and an {@code ARETURN}, nothing else.
     *
     * @return {@code [typed name, owner of the call, name of the call]}, or {@code null}.
     */
    static String[] bridge(MethodNode node) {
        List<AbstractInsnNode> code = code(node);
        // Exactly 5 instructions and no handlers. Anything more means the bridge does more than
        // forward.
        if (code.size() != 5 || !node.tryCatchBlocks.isEmpty()) return null;
        if (!(code.get(0) instanceof VarInsnNode a) || a.getOpcode() != Opcodes.ALOAD || a.var != 0) return null;
        if (!(code.get(1) instanceof VarInsnNode b) || b.getOpcode() != Opcodes.ALOAD || b.var != 1) return null;
        if (!(code.get(2) instanceof TypeInsnNode cast) || cast.getOpcode() != Opcodes.CHECKCAST) return null;
        if (!(code.get(3) instanceof MethodInsnNode call) || call.getOpcode() != Opcodes.INVOKEVIRTUAL) return null;
        // the call has precisely the desc of the typed method
        if (!call.desc.equals("(L" + cast.desc + ";)" + RL_DESC)) return null;
        if (code.get(4).getOpcode() != Opcodes.ARETURN) return null;
        // The array order is cast type, call owner, call name. analyse reads it by these indices.
        return new String[]{cast.desc, call.owner, call.name};
    }

    /**
     * Body must be precisely:
     * <pre>
     * new ResourceLocation(&lt;ns&gt;, &lt;path&gt;)
     * areturn</pre>
     */
    static boolean constant(MethodNode node) {
        List<AbstractInsnNode> code = code(node);
        // Exactly 6 instructions: NEW, DUP, two LDC strings, INVOKESPECIAL <init>, ARETURN. With
        // both arguments constant, every call builds an equal location.
        if (code.size() != 6 || !node.tryCatchBlocks.isEmpty()) return false;

        if (!(code.get(0) instanceof TypeInsnNode n) || n.getOpcode() != Opcodes.NEW
                || !n.desc.equals(RL)) return false;
        if (code.get(1).getOpcode() != Opcodes.DUP) return false;
        if (!(code.get(2) instanceof LdcInsnNode a) || !(a.cst instanceof String)) return false;
        if (!(code.get(3) instanceof LdcInsnNode b) || !(b.cst instanceof String)) return false;
        if (!(code.get(4) instanceof MethodInsnNode c)
                || c.getOpcode() != Opcodes.INVOKESPECIAL
                || !c.owner.equals(RL)
                || !c.name.equals("<init>")
                || !c.desc.equals(SS_DESC + "V")) return false;
        return code.get(5).getOpcode() == Opcodes.ARETURN;
    }

    /**
     * Body must be precisely:
     * <pre>
     * ldc &lt;ns&gt;
     * ldc &lt;path&gt;
     * invokestatic ResourceLocation.fromNamespaceAndPath(Ljava/lang/String;Ljava/lang/String;)
     * areturn</pre>
     */
    static boolean constantB(MethodNode node) {
        List<AbstractInsnNode> code = code(node);
        // Exactly 4 instructions: two LDC strings, INVOKESTATIC, ARETURN.
        if (code.size() != 4 || !node.tryCatchBlocks.isEmpty()) return false;

        if (!(code.get(0) instanceof LdcInsnNode a) || !(a.cst instanceof String)) return false;
        if (!(code.get(1) instanceof LdcInsnNode b) || !(b.cst instanceof String)) return false;
        if (!(code.get(2) instanceof MethodInsnNode c)
                || c.getOpcode() != Opcodes.INVOKESTATIC
                || c.itf
                || !c.owner.equals(RL)
                || !c.name.equals("fromNamespaceAndPath")
                || !c.desc.equals(SS_DESC + RL_DESC)) return false;
        return code.get(3).getOpcode() == Opcodes.ARETURN;
    }

    /**
     * The only body that is taken up:
     *
     * <pre>
     * new ResourceLocation(&lt;namespace&gt;, &lt;prefix&gt; + anim.getTexture() + &lt;suffix&gt;)
     * areturn</pre>
     *
     * <p>with the concatenation as one {@code invokedynamic makeConcatWithConstants} whose recipe
     * has exactly one argument slot and no constant slots.
     */
    static Template template(MethodNode node, Class<?> receiver, ClassLoader loader)
            throws Exception {
        List<AbstractInsnNode> code = code(node);
        // Exactly 8 instructions: NEW, DUP, LDC namespace, ALOAD 1, INVOKEVIRTUAL getTexture,
        // INVOKEDYNAMIC concat, INVOKESPECIAL <init>, ARETURN.
        if (code.size() != 8 || !node.tryCatchBlocks.isEmpty()) return null;

        if (!(code.get(0) instanceof TypeInsnNode n) || n.getOpcode() != Opcodes.NEW
                || !n.desc.equals(RL)) return null;
        if (code.get(1).getOpcode() != Opcodes.DUP) return null;
        if (!(code.get(2) instanceof LdcInsnNode nsLdc) || !(nsLdc.cst instanceof String namespace)) {
            return null;
        }

        // the texture name is read from the parameter
        if (!(code.get(3) instanceof VarInsnNode v) || v.getOpcode() != Opcodes.ALOAD || v.var != 1) {
            return null;
        }
        if (!(code.get(4) instanceof MethodInsnNode call)
                || call.getOpcode() != Opcodes.INVOKEVIRTUAL
                || call.itf
                || !call.name.equals("getTexture")
                || !call.desc.equals("()Ljava/lang/String;")) {
            return null;
        }
        if (!(code.get(5) instanceof InvokeDynamicInsnNode id)
                || !id.name.equals("makeConcatWithConstants")
                || !id.desc.equals("(Ljava/lang/String;)Ljava/lang/String;")) {
            return null;
        }
        Handle bsm = id.bsm;
        if (bsm.getTag() != Opcodes.H_INVOKESTATIC
                || !bsm.getOwner().equals(CONCAT_FACTORY)
                || !bsm.getName().equals("makeConcatWithConstants")
                || id.bsmArgs.length != 1
                || !(id.bsmArgs[0] instanceof String recipe)) {
            return null;
        }
        // exactly one argument slot and no constant slots, so the rest of the recipe is literal text
        int first = recipe.indexOf(1);
        if (first < 0 || recipe.indexOf(1, first + 1) >= 0 || recipe.indexOf(2) >= 0) {
            return null;
        }
        // the literal text before and after the argument
        String prefix = recipe.substring(0, first);
        String suffix = recipe.substring(first + 1);

        if (!(code.get(6) instanceof MethodInsnNode c)
                || c.getOpcode() != Opcodes.INVOKESPECIAL
                || !c.owner.equals(RL)
                || !c.name.equals("<init>")
                || !c.desc.equals(SS_DESC + "V")) {
            return null;
        }
        if (code.get(7).getOpcode() != Opcodes.ARETURN) return null;

        // Loaded without initialising it. An interface is refused because the call was an
        // INVOKEVIRTUAL with itf false.
        Class<?> owner = Class.forName(call.owner.replace('/', '.'), false, loader);
        // the owner of the call must be a class that the parameter type extends
        if (!owner.isAssignableFrom(receiver) || owner.isInterface()) return null;

        java.lang.reflect.Method read;
        try {
            read = owner.getMethod("getTexture");
        } catch (NoSuchMethodException e) {
            return null;
        }
        if (read.getReturnType() != String.class || java.lang.reflect.Modifier.isStatic(read.getModifiers())) {
            return null;
        }

        // a virtual handle, so that the getTexture() that runs is the one the getter would call
        MethodHandle getTexture = MethodHandles.publicLookup()
                .findVirtual(owner, "getTexture", MethodType.methodType(String.class))
                .asType(MethodType.methodType(String.class, Object.class));
        return new Template(namespace, prefix, suffix, owner, getTexture);
    }

    // --- recognizing the plain read of the texture name ----------------------------------------

    /**
     * {@code public String getTexture() { return (String) entityData.get(TEXTURE); }}, with
     * {@code TEXTURE} a {@code static final} accessor field.
     *
     * <p>A private or non-{@code String} {@code getTexture()} does not override, so the search goes
     * on in the superclass; the first other declaration found decides.
     */
    static boolean plainTextureRead(Class<?> receiver) throws Exception {
        // The walk goes from the receiver upward. The first non-private String getTexture() found
        // is the declaration that runs.
        for (Class<?> c = receiver; c != null; c = c.getSuperclass()) {
            java.lang.reflect.Method m;
            try {
                m = c.getDeclaredMethod("getTexture");
            } catch (NoSuchMethodException e) {
                continue;
            }
            int mod = m.getModifiers();
            if (m.getReturnType() != String.class
                    || java.lang.reflect.Modifier.isPrivate(mod)) {
                continue;
            }
            // A static, abstract, synchronized or native closest declaration is refused outright
            // instead of searching further.
            if (java.lang.reflect.Modifier.isStatic(mod)
                    || java.lang.reflect.Modifier.isAbstract(mod)
                    || java.lang.reflect.Modifier.isSynchronized(mod)
                    || java.lang.reflect.Modifier.isNative(mod)) {
                return false;
            }
            // the closest declaration is the one that runs; a mixin on its class is not trusted
            if (merged(c)) return false;
            MethodNode node = node(c, "getTexture", "()Ljava/lang/String;");
            if (node == null) return false;
            List<AbstractInsnNode> code = code(node);
            // Exactly 6 instructions: ALOAD 0, GETFIELD of the data field, GETSTATIC of the key,
            // INVOKEVIRTUAL, CHECKCAST String, ARETURN.
            if (code.size() != 6 || !node.tryCatchBlocks.isEmpty()) return false;

            if (!(code.get(0) instanceof VarInsnNode v) || v.getOpcode() != Opcodes.ALOAD
                    || v.var != 0) return false;
            if (!(code.get(1) instanceof FieldInsnNode fData)
                    || fData.getOpcode() != Opcodes.GETFIELD
                    || !fData.name.equals("f_19804_")
                    || !fData.desc.equals("L" + SYNCHED + ";")) return false;
            if (!(code.get(2) instanceof FieldInsnNode fKey)
                    || fKey.getOpcode() != Opcodes.GETSTATIC
                    || !fKey.desc.equals("Lnet/minecraft/network/syncher/EntityDataAccessor;")) return false;
            if (!(code.get(3) instanceof MethodInsnNode get)
                    || get.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !get.owner.equals(SYNCHED)
                    || !get.name.equals("m_135370_")
                    || !get.desc.equals(
                    "(Lnet/minecraft/network/syncher/EntityDataAccessor;)Ljava/lang/Object;")) return false;
            if (!(code.get(4) instanceof TypeInsnNode cast)
                    || cast.getOpcode() != Opcodes.CHECKCAST
                    || !cast.desc.equals("java/lang/String")) return false;
            if (code.get(5).getOpcode() != Opcodes.ARETURN) return false;

            // the key must be a static final field, found on its owner or a superclass of it
            String keyType = fKey.owner.replace('/', '.');
            Field key = null;
            for (Class<?> k = Class.forName(keyType, false, c.getClassLoader());
                 k != null && key == null; k = k.getSuperclass()) {
                try {
                    key = k.getDeclaredField(fKey.name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            // A static final key cannot be reassigned, so every call reads the same data entry.
            return key != null
                    && java.lang.reflect.Modifier.isStatic(key.getModifiers())
                    && java.lang.reflect.Modifier.isFinal(key.getModifiers());
        }
        return false;
    }
}
