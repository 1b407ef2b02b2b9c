package bons.furious.patch.forge_listener_guard;

import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

import net.minecraftforge.eventbus.ASMEventHandler;
import net.minecraftforge.eventbus.ClassLoaderFactory;
import net.minecraftforge.eventbus.IEventListenerFactory;
import net.minecraftforge.eventbus.ModLauncherFactory;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventListener;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * Resolves an {@code ASMEventHandler} listener to the exact method it runs.
 *
 * <p>The wrapper class the listener factory generates is matched back to its
 * method through {@code ModLauncherFactory.PENDING} or the
 * {@code ClassLoaderFactory} cache, and the result is checked against the
 * wrapper's name, its shape and the listener's description. Anything that
 * does not fit yields {@code null} and the reason, so the listener keeps
 * the stock path.</p>
 */
public final class ListenerTargets {

    private static final VarHandle HANDLER;

    private static final VarHandle SUB_INFO;

    private static final VarHandle FILTER;

    private static final Field PENDING;

    private static final Field CL_CACHE;

    private static final Method CACHE_GET;

    /** The anonymous {@code ASMEventHandler} subclass; its handlers are
     *  resolved without a cancellation check. The only class accepted
     *  besides the base handler itself. */
    private static final String NON_CANCELABLE =
            "net.minecraftforge.eventbus.ASMEventHandler$1";

    /** Byte source used instead of the class resources when set. */
    static volatile Function<Class<?>, byte[]> bytesOverride;

    static {
        VarHandle h = null;
        VarHandle s = null;
        VarHandle f = null;
        Field pending = null;
        Field clCache = null;
        Method cget = null;
        try {
            // Any lookup that fails here, access included, lands in the catch below.
            MethodHandles.Lookup l = MethodHandles.privateLookupIn(
                    ASMEventHandler.class, MethodHandles.lookup());
            h = l.findVarHandle(ASMEventHandler.class, "handler", IEventListener.class);
            s = l.findVarHandle(ASMEventHandler.class, "subInfo", SubscribeEvent.class);
            f = l.findVarHandle(ASMEventHandler.class, "filter", Type.class);
            pending = ModLauncherFactory.class.getDeclaredField("PENDING");
            pending.setAccessible(true);
            clCache = ClassLoaderFactory.class.getDeclaredField("cache");
            clCache.setAccessible(true);
            Class<?> cache = Class.forName(
                    "net.minecraftforge.eventbus.internal.Cache",
                    false, ASMEventHandler.class.getClassLoader());
            cget = cache.getMethod("get", Object.class);
            cget.setAccessible(true);
        }
        catch (Throwable t) {
            // Internals not found: available() reports false.
            h = null;
            s = null;
            f = null;
            pending = null;
            clCache = null;
            cget = null;
        }
        HANDLER = h;
        SUB_INFO = s;
        FILTER = f;
        PENDING = pending;
        CL_CACHE = clCache;
        CACHE_GET = cget;
    }

    /**
     * @param impl              the method the handler runs: the declared one
     *                          for statics, the instance's own method
     *                          otherwise
     * @param isStatic          no instance to pass
     * @param cancelCheck       {@code false} for handlers of the
     *                          {@code ASMEventHandler$1} shape
     * @param receiveCanceled   the handler's declared flag
     * @param name              declaring class and method name of {@code impl}
     */
    public record Target(Method impl, boolean isStatic, boolean cancelCheck,
                         boolean receiveCanceled, String name) {}

    private ListenerTargets() {}

    /** Whether this Forge revision still exposes what resolution needs. */
    static boolean available() {
        return HANDLER != null && SUB_INFO != null && FILTER != null
                && PENDING != null && CL_CACHE != null && CACHE_GET != null;
    }

    /**
     * Resolves {@code listener}, or returns {@code null} (leaving the stock
     * path untouched) when any safety check fails. The reason is written to
     * {@code failure}.
     */
    public static Target resolve(IEventListener listener, IEventListenerFactory factory,
                                 String[] failure) {
        try {
            if (!available()) return fail(failure, "eventbus internals not readable");

            // Only the two handler shapes Forge produces.
            boolean cancelCheck;
            // Exact class comparison, so any other subclass is refused.
            if (listener.getClass() == ASMEventHandler.class) cancelCheck = true;
            else if (listener.getClass().getName().equals(NON_CANCELABLE)
                    && listener.getClass().getSuperclass() == ASMEventHandler.class) cancelCheck = false;
            else return fail(failure, listener instanceof EventPriority ? "phase marker"
                    : "not an @SubscribeEvent handler (" + listener.getClass().getName() + ")");

            ASMEventHandler asm = (ASMEventHandler) listener;
            // A handler with a generic filter keeps the stock path.
            if (FILTER.get(asm) != null) return fail(failure, "generic filter");
            SubscribeEvent sub = (SubscribeEvent) SUB_INFO.get(asm);
            Object wrapper = (IEventListener) HANDLER.get(asm);
            if (sub == null || wrapper == null) return fail(failure, "no handler");

            Class<?> wrapperClass = wrapper.getClass();
            // The description names the declaring class and the method.
            String desc = listener.toString();
            if (desc == null || !desc.startsWith("ASM: ")) {
                return fail(failure, "unexpected description");
            }
            // Example "ASM: class pkg.Handler onEv(Lpkg/Ev;)V": the last space splits the class
            // from the name and descriptor.
            int classEnd = desc.lastIndexOf(' ');

            // The method the wrapper was generated for, per factory.
            Method method;
            if (factory instanceof ModLauncherFactory) {
                // PENDING maps a wrapper class name to the Method it was generated for.
                Object pending = CACHE_GET.invoke(PENDING.get(null),
                        wrapperClass.getName());
                if (!(pending instanceof Method mm)) return fail(failure, "no pending wrapper entry");
                method = mm;
            }
            else if (factory != null && factory.getClass() == ClassLoaderFactory.class) {
                // Reverse lookup, then forward lookup; both must agree, so the wrapper and the
                // method map one to one.
                method = cachedMethodOf(wrapperClass);
                if (method == null) return fail(failure, "method not found");
                Object made = CACHE_GET.invoke(CL_CACHE.get(null), method);
                if (made != wrapperClass) return fail(failure, "wrapper made for another method");
            }
            else return fail(failure, "unknown listener factory");

            if (classEnd < 0) return fail(failure, "unexpected description");
            // The wrapper must carry the very name the factory gives this method.
            if (!wrapperClass.getName().equals(factory.getUniqueName(method))) {
                return fail(failure, "wrapper name differs");
            }
            // The description must end in " onEv(Lpkg/Ev;)V" for a method onEv taking one pkg.Ev.
            if (!desc.endsWith(" " + method.getName()
                    + org.objectweb.asm.Type.getMethodDescriptor(method))) {
                return fail(failure, "description names another method");
            }

            // Wrappers of instance handlers carry an "instance" field.
            Field instance = null;
            for (Field f : wrapperClass.getDeclaredFields()) {
                if (f.getName().equals("instance")) instance = f;
            }

            boolean isStatic = Modifier.isStatic(method.getModifiers());
            // Static exactly when there is no instance field; any other pairing is refused.
            if (isStatic != (instance == null)) return fail(failure, "wrapper shape differs");

            Method impl = method;
            if (isStatic) {
                // Class.toString adds "class ", so the expected form is "ASM: class pkg.Handler
                // onEv(Lpkg/Ev;)V".
                if (!desc.equals("ASM: " + method.getDeclaringClass()
                        + " " + method.getName()
                        + org.objectweb.asm.Type.getMethodDescriptor(method))) {
                    return fail(failure, "description names another class");
                }
            }
            else {
                instance.setAccessible(true);
                Object inst = instance.get(wrapper);
                if (inst == null) return fail(failure, "no instance");
                if (method.getDeclaringClass().isInterface()) return fail(failure, "interface method");
                if (!method.getDeclaringClass().isInstance(inst)) {
                    return fail(failure, "instance of another class");
                }
                // The method the instance actually runs: a concrete override
                // of the declared one with the same descriptor.
                impl = inst.getClass().getMethod(method.getName(), method.getParameterTypes());
                // The descriptor check also refuses an override that getMethod picked with a
                // different return type.
                if (Modifier.isAbstract(impl.getModifiers())
                        || Modifier.isStatic(impl.getModifiers())
                        || impl.isBridge()
                        || impl.getDeclaringClass().isInterface()
                        || !method.getDeclaringClass().isAssignableFrom(impl.getDeclaringClass())
                        || !org.objectweb.asm.Type.getMethodDescriptor(impl)
                        .equals(org.objectweb.asm.Type.getMethodDescriptor(method))) {
                    return fail(failure, "instance method not resolved");
                }
            }

            // The name uses impl's class, so an override in pkg.Sub yields "pkg.Sub.onEv".
            return new Target(impl, isStatic, cancelCheck,
                    sub.receiveCanceled(),
                    impl.getDeclaringClass().getName() + "." + impl.getName());
        }
        catch (Throwable t) {
            // Anything unexpected means "not our exact shape": stock path.
            return fail(failure, "not resolvable (" + t.getClass().getSimpleName() + ")");
        }
    }

    /**
     * The method the {@code ClassLoaderFactory} cache maps to {@code clazz},
     * read from the cache's {@code map}; {@code null} when there is none or
     * several.
     */
    private static Method cachedMethodOf(Class<?> clazz) throws ReflectiveOperationException {
        Object cache = CL_CACHE.get(null);
        Field map = null;
        // The search for "map" goes up the cache's class chain and stops at the first class that
        // declares it.
        for (Class<?> c = cache.getClass(); c != null && map == null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("map")) map = f;
            }
        }
        if (map == null) return null;
        map.setAccessible(true);
        if (!(map.get(cache) instanceof Map<?, ?> m)) return null;
        Method found = null;
        // The scan runs over a list built from the entries, not over the live view.
        for (Map.Entry<?, ?> e : new ArrayList<>(m.entrySet())) {
            if (e.getValue() == clazz && e.getKey() instanceof Method mm) {
                // Two methods mapped to the same wrapper leave the answer ambiguous.
                if (found != null) return null;
                found = mm;
            }
        }
        return found;
    }

    /**
     * The handler's instance behind {@code listener}, read from the
     * wrapper's {@code instance} field; {@code null} for a static handler
     * or when it cannot be read.
     */
    static Object instance(IEventListener listener) {
        try {
            // A listener that is not an ASMEventHandler throws here and gets null from the catch.
            Object wrapper = (IEventListener) HANDLER.get((ASMEventHandler) listener);
            for (Field f : wrapper.getClass().getDeclaredFields()) {
                if (f.getName().equals("instance")) {
                    f.setAccessible(true);
                    return f.get(wrapper);
                }
            }
            return null;
        }
        catch (Throwable t) {
            return null;
        }
    }

    private static Target fail(String[] failure, String why) {
        // A null or empty failure array drops the reason; the result is always null so callers can
        // return it directly.
        if (failure != null && failure.length > 0) failure[0] = why;
        return null;
    }

    /** Sets the byte source {@link #classBytes} uses instead of the class resources. */
    public static void harnessBytes(Function<Class<?>, byte[]> source) {
        bytesOverride = source;
    }

    /** The parsed node of {@code method} from its declaring class's bytes, or {@code null}. */
    static MethodNode methodNode(Method method) {
        Class<?> owner = method.getDeclaringClass();
        byte[] bytes = classBytes(owner);
        if (bytes == null) return null;
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        // Rejects bytes that parse as a different class, such as ones supplied by the override.
        if (!node.name.equals(owner.getName().replace('.', '/'))) return null;
        String descriptor = org.objectweb.asm.Type.getMethodDescriptor(method);
        for (MethodNode m : node.methods) {
            // The static flag is compared too, not only name and descriptor.
            if (m.name.equals(method.getName()) && m.desc.equals(descriptor)
                    && Modifier.isStatic(m.access) == Modifier.isStatic(method.getModifiers())) return m;
        }
        return null;
    }

    /** The class file of {@code clazz}: from the override when set, else from
     *  its named module or its class loader; {@code null} when unavailable. */
    static byte[] classBytes(Class<?> clazz) {
        // Read once, so a concurrent harnessBytes cannot switch sources mid-call. A set override
        // is final even when it returns null.
        Function<Class<?>, byte[]> override = bytesOverride;
        if (override != null) return override.apply(clazz);
        String resource = clazz.getName().replace('.', '/') + ".class";
        try {
            Module module = clazz.getModule();
            // The named module goes first, then the class loader; a null loader means the
            // bootstrap loader, served through the system resource lookup.
            if (module != null && module.isNamed()) {
                try (InputStream in = module.getResourceAsStream(resource)) {
                    if (in != null) return in.readAllBytes();
                }
            }
            ClassLoader loader = clazz.getClassLoader();
            try (InputStream in = loader != null ? loader.getResourceAsStream(resource)
                    : ClassLoader.getSystemResourceAsStream(resource)) {
                return in == null ? null : in.readAllBytes();
            }
        }
        catch (Throwable t) {
            return null;
        }
    }
}
