package bons.furious.patch.mowziesmobs_client_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mowzie's Mobs Effect RenderType Memo: after the stock factory has built the effect render type for a texture once, later requests for that texture assemble the type from the captured ingredients instead of running the factory again.
 * Off switch: the property bons_and_furious.mowziesmobsEffectRenderStateMemo.
 */
public final class EffectStates {
    /** ID in the Pure config file. */
    public static final String KEY = "mowziesmobs_effect_render_state_memo";
    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Property bons_and_furious.mowziesmobsEffectRenderStateMemo (off switch). Read per call. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mowziesmobsEffectRenderStateMemo", "true"));

    /** Property bons_and_furious.mowziesmobsEffectRenderStateMemo.shadow: also run the stock builder on every hit, report equivalence mismatches, return the stock type. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.mowziesmobsEffectRenderStateMemo.shadow");

    /** Fast path hits with a shadow check. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    /** Shadow checks found not equivalent (details in the log). */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    /**
     * Each factory has its own memo, because the same texture maps to a different glow type and
     * flare type.
     */
    private static final Map<ResourceLocation, Kept> GLOW = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Kept> FLARE = new ConcurrentHashMap<>();

    /** Set on the first failure; the patch then stands aside. */
    private static volatile boolean broken;
    private static volatile boolean announced;

    /** RenderType's create factory, resolved once: name, vertex format, mode, buffer size, crumbling, sort on upload, the composite state. */
    private static MethodHandle create;
    private static Field name;
    private static Field sortOnUpload;
    private static Field state;

    private EffectStates() {
    }

    /** Everything the create factory takes, captured from one built type (the state is the factory's own composite, held by reference). */
    record Kept(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean crumbling, boolean sort, Object state) {
    }

    /** The glow effect render type for a texture. */
    public static RenderType glow(ResourceLocation texture, Operation<RenderType> factory) {
        return type(GLOW, texture, factory);
    }

    /** The flare effect render type for a texture. */
    public static RenderType flare(ResourceLocation texture, Operation<RenderType> factory) {
        return type(FLARE, texture, factory);
    }

    /** Entries kept between both factories. */
    public static int kept() {
        return GLOW.size() + FLARE.size();
    }

    static RenderType type(Map<ResourceLocation, Kept> memo, ResourceLocation texture, Operation<RenderType> factory) {
        // A null texture goes straight to the factory, since ConcurrentHashMap rejects null keys.
        // Once broken, every call for both memos goes to the factory too.
        if (!enabled || broken || texture == null) {
            return factory.call(texture);
        }
        Kept ingredients = memo.get(texture);
        if (ingredients == null) {
            // On the first request for a texture, the stock type is returned as built. Its
            // ingredients are kept only if keep could read them; otherwise the next request runs
            // the factory again.
            RenderType type = factory.call(texture);
            Kept captured = keep(type);
            if (captured != null) {
                // putIfAbsent keeps the first capture when two threads build the same texture at
                // once.
                memo.putIfAbsent(texture, captured);
            }
            return type;
        }
        RenderType assembled;
        try {
            // An entry exists only after keep has resolved create, so create is set here. The
            // composite state is passed by reference, so every assembled type shares the captured
            // one.
            assembled = (RenderType) create.invoke(ingredients.name(), ingredients.format(), ingredients.mode(), ingredients.bufferSize(), ingredients.crumbling(), ingredients.sort(), ingredients.state());
        } catch (Throwable t) {
            // One failed assembly turns the patch off for every texture; this call still gets the
            // stock type.
            broken = true;
            LOGGER.warn("Bons and Furious: {} stands aside: the render type factory failed ({}); Mowzie's Mobs builds its effect render types as before", KEY, t.toString());
            return factory.call(texture);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mowzie's Mobs effect render types reuse their render state)", KEY);
        }
        // In shadow mode the assembled type is only compared, and the stock type is returned, so
        // rendering never uses the memo. Only the first 20 mismatches are logged; both counters
        // keep counting.
        if (SHADOW) {
            RenderType stock = factory.call(texture);
            long checks = SHADOW_CHECKS.incrementAndGet();
            if (!same(assembled, stock) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{} of {} for {}: ours {}, stock {}", KEY, SHADOW_MISMATCHES.get(), checks, texture, assembled, stock);
            }
            return stock;
        }
        return assembled;
    }

    /** Whether two render types are equivalent for rendering: same class, same toString, same format, mode, buffer size, flags, outline and sort on upload. */
    public static boolean same(RenderType a, RenderType b) {
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        return a.toString().equals(b.toString())
                && a.m_110508_() == b.m_110508_()
                && a.m_173186_() == b.m_173186_()
                && a.m_110507_() == b.m_110507_()
                && a.m_110405_() == b.m_110405_()
                && a.m_5492_() == b.m_5492_()
                && a.m_7280_().map(Object::toString).equals(b.m_7280_().map(Object::toString))
                && sortOf(a) == sortOf(b);
    }

    /**
     * In the shadow path sortOnUpload is set, since an entry exists only after keep has resolved
     * it.
     */
    private static boolean sortOf(RenderType type) {
        try {
            return sortOnUpload.getBoolean(type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the ingredients of a composite render type the stock factory just built, resolving the reflective handles on first use. A failure turns the patch off. */
    private static synchronized Kept keep(RenderType type) {
        // Only the exact composite class is captured, matched by name. Any other class, subclasses
        // included, gets no entry.
        if (type == null || !type.getClass().getName().equals("net.minecraft.client.renderer.RenderType$CompositeRenderType")) {
            return null;
        }
        try {
            if (create == null) {
                // The declared type of the state field becomes the factory's last parameter, so
                // the method lookup matches it whatever that type is.
                Field stateField = type.getClass().getDeclaredField("f_110511_");
                stateField.setAccessible(true);
                Field nameField = RenderStateShard.class.getDeclaredField("f_110133_");
                nameField.setAccessible(true);
                Field sortField = RenderType.class.getDeclaredField("f_110393_");
                sortField.setAccessible(true);
                Class<?>[] params = {String.class, VertexFormat.class, VertexFormat.Mode.class, int.class, boolean.class, boolean.class, stateField.getType()};
                Method factory;
                try {
                    factory = RenderType.class.getMethod("m_173215_", params);
                } catch (NoSuchMethodException e) {
                    factory = RenderType.class.getDeclaredMethod("m_173215_", params);
                    factory.setAccessible(true);
                }
                // Adapted to take the state as Object and return Object, so invoke can pass Kept's
                // Object state and the result can be cast to RenderType.
                create = MethodHandles.lookup().unreflect(factory).asType(MethodType.methodType(Object.class, String.class, VertexFormat.class, VertexFormat.Mode.class, int.class, boolean.class, boolean.class, Object.class));
                state = stateField;
                EffectStates.name = nameField;
                sortOnUpload = sortField;
            }
            return new Kept((String) name.get(type), type.m_110508_(), type.m_173186_(), type.m_110507_(), type.m_110405_(), sortOnUpload.getBoolean(type), state.get(type));
        } catch (Throwable t) {
            broken = true;
            LOGGER.warn("Bons and Furious: {} stands aside: the render type could not be read ({}); Mowzie's Mobs builds its effect render types as before", KEY, t.toString());
            return null;
        }
    }
}
