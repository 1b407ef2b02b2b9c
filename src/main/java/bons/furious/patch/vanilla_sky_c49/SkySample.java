package bons.furious.patch.vanilla_sky_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runtime controller for the vanilla {@code vanilla_sky_color_sample_memo} patch.
 *
 * <p>The sky colour is a biome blend sampled through {@link CubicSampler}. Within a frame the memo's
 * inputs, the camera position, the level and the {@code BiomeManager}, are compared for equality, so
 * the first result is kept for the rest of the frame while they stay the same.</p>
 *
 * <p>When {@code -Dbons_and_furious.vanillaSkyColorSampleMemo.shadow=true} is set, every memo hit
 * also performs the genuine sample and compares it bit-for-bit with the kept value, counting any
 * mismatch (and logging the first twenty). While the shadow check is enabled the blend keeps its
 * full cost.</p>
 */
public final class SkySample {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false", in any letter case, leaves the memo on, and an unset property
     * counts as "true".
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaSkyColorSampleMemo", "true"));

    /**
     * Evaluate the sky colour blend by client tick rather than by frame
     * ({@code vanilla_sky_color_sample_tick_memo}).
     */
    public static volatile boolean skyTickEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaSkyColorSampleTickMemo", "true"));

    /**
     * Sample the fog colour blend by client tick. Applies only to a level whose dimension special
     * effects are one of vanilla's.
     */
    public static volatile boolean fogTickEnabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaFogColorSampleTickMemo", "true"));

    /** Re-sample on every hit and count mismatches. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.vanillaSkyColorSampleMemo.shadow");
    /**
     * Both counters only move while SHADOW is set. Checks count every re-sample on a memo hit, and
     * mismatches count only the hits whose bits differ.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    private static volatile boolean announced;

    /** The vanilla dimension special effects classes; the fog memo applies only to levels using one of them. */
    private static final Set<String> VANILLA_EFFECTS = Set.of(
            "net.minecraft.client.renderer.DimensionSpecialEffects$OverworldEffects",
            "net.minecraft.client.renderer.DimensionSpecialEffects$NetherEffects",
            "net.minecraft.client.renderer.DimensionSpecialEffects$EndEffects");

    // Log-once markers for the two tick memos.
    private static volatile boolean skyTickAnnounced;
    private static volatile boolean fogTickAnnounced;

    private static volatile Thread renderThread;
    private static long frame;
    private static boolean inFrame;

    /**
     * -1 never equals frame, which starts at 0 and only increments, so an untouched memo cannot
     * produce a hit.
     */
    private static long memoFrame = -1L;
    private static long px, py, pz;
    /**
     * These are strong references, held only until endFrame or reset clears them.
     */
    private static Object memoLevel;
    private static Object memoManager;
    private static Vec3 memoValue;

    private SkySample() {}

    // Sky colour per client tick (render-thread confined).
    private static long skyTicks, fogTicks;
    /**
     * -1 never equals skyTicks, which starts at 0 and only increments, so the first call always
     * samples.
     */
    private static long skyTickKey = -1L;
    /**
     * This reference has no referent. level is never null on the memo paths, so an empty slot
     * never matches it.
     */
    private static final java.lang.ref.WeakReference<Object> NONE = new java.lang.ref.WeakReference<>(null);
    private static java.lang.ref.WeakReference<Object> skyTickLevel = NONE;
    private static java.lang.ref.WeakReference<Object> skyTickManager = NONE;
    private static Vec3 skyTickValue;

    // Fog colour per client tick (render-thread confined).
    private static long fogTickKey = -1L;
    /**
     * Brightness is keyed on raw float bits, so 0.0f and -0.0f are different keys. For example,
     * 0.5f is 0x3F000000.
     */
    private static int fogTickBrightness;
    private static java.lang.ref.WeakReference<Object> fogTickLevel = NONE;
    private static java.lang.ref.WeakReference<Object> fogTickManager = NONE;
    private static Vec3 fogTickValue;

    /** Marks the start of a frame and records the render thread. */
    public static void beginFrame() {
        // Only the thread recorded here is served by the frame memo. Every frame records it again.
        renderThread = Thread.currentThread();
        frame++;
        inFrame = true;
    }

    /** Marks the end of the frame and drops the frame's memo. */
    public static void endFrame() {
        // Only the thread that began the frame may end it.
        if (renderThread != Thread.currentThread()) return;
        inFrame = false;
        // Nothing from this frame is trusted once the thread leaves the renderer, so a stale hit
        // cannot be served to code that runs between frames on the same thread.
        memoLevel = null;
        memoManager = null;
        memoValue = null;
    }

    /** Advances the sky memo's client-tick counter. */
    public static void skyTick() { skyTicks++; }

    /** Advances the fog memo's client-tick counter. */
    public static void fogTick() { fogTicks++; }

    /**
     * Sample the sky colour, or serve this frame's earlier sample for the same level, manager and
     * position.
     *
     * <p>When the memo is disabled, outside a frame, off the render thread or without a level, it
     * samples through the genuine call and records nothing.</p>
     */
    public static Vec3 sky(Vec3 position, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original,
                           ClientLevel level, BiomeManager manager) {
        // The genuine call runs without touching the memo, so this frame's entry survives calls
        // from other threads or from outside a frame.
        if (!enabled || !inFrame || renderThread != Thread.currentThread() || level == null) {
            return original.call(position, fetcher);
        }

        // Keys are raw bits rather than double ==, so 0.0 and -0.0 miss each other and a NaN
        // coordinate still matches itself.
        long lx = Double.doubleToRawLongBits(position.f_82479_);
        long ly = Double.doubleToRawLongBits(position.f_82480_);
        long lz = Double.doubleToRawLongBits(position.f_82481_);

        // Level and manager are compared by identity, so a new object always misses even when it
        // equals the old one.
        if (memoFrame == frame && memoLevel == level && memoManager == manager
                && px == lx && py == ly && pz == lz) {
            if (SHADOW) {
                Vec3 recomputed = original.call(position, fetcher);
                SHADOW_CHECKS.incrementAndGet();
                // The result is compared bit-for-bit like the key, so a NaN matches itself and a
                // sign-of-zero difference counts as a mismatch.
                if (!(Double.doubleToRawLongBits(recomputed.f_82479_) == Double.doubleToRawLongBits(memoValue.f_82479_)
                        && Double.doubleToRawLongBits(recomputed.f_82480_) == Double.doubleToRawLongBits(memoValue.f_82480_)
                        && Double.doubleToRawLongBits(recomputed.f_82481_) == Double.doubleToRawLongBits(memoValue.f_82481_))) {
                    long n = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first twenty are logged, but the counter keeps counting past that.
                    if (n <= 20) {
                        LOGGER.warn("Bons and Furious: vanilla_sky_color_sample_memo shadow mismatch #{}: kept {} vs sampled {}", n, memoValue, recomputed);
                    }
                }
            }
            // Every hit in the frame gets the same Vec3 instance.
            return memoValue;
        }

        // The entry is written only after the genuine call returns. If that call throws, the
        // previous entry stays.
        Vec3 computed = original.call(position, fetcher);
        memoFrame = frame;
        memoLevel = level;
        memoManager = manager;
        px = lx;
        py = ly;
        pz = lz;
        memoValue = computed;
        // This logs on the first memo miss, not on the first call.
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_sky_color_sample_memo applies (the sky colour's 216-biome blend is sampled once per frame and camera position)");
        }
        return computed;
    }

    // -------------------------------------------------------------------------------------------
    // Tick-bucketed companions of the frame memo.
    // -------------------------------------------------------------------------------------------

    /**
     * Sky colour, memoised by client tick, level and manager. Render-thread guarded via
     * {@link #onRenderThread()}; elsewhere it samples through the genuine call and records nothing.
     */
    public static Vec3 skyPerTick(Vec3 position, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original,
                                  ClientLevel level, BiomeManager manager) {
        if (!skyTickEnabled || level == null || !onRenderThread()) {
            return original.call(position, fetcher);
        }
        // The key has no position, so camera movement within one tick is served the colour from
        // earlier in that tick.
        if (skyTickKey == skyTicks && skyTickLevel.get() == level && skyTickManager.get() == manager) {
            return skyTickValue;
        }
        Vec3 v = original.call(position, fetcher);
        skyTickKey = skyTicks;
        // ref keeps the existing WeakReference when it already points at this object, which saves
        // an allocation on repeat misses.
        skyTickLevel = ref(skyTickLevel, level);
        skyTickManager = ref(skyTickManager, manager);
        skyTickValue = v;
        if (!skyTickAnnounced) {
            skyTickAnnounced = true;
            LOGGER.info("Bons and Furious: vanilla_sky_color_sample_tick_memo applies (the sky colour's biome blend is sampled once per client tick)");
        }
        return v;
    }

    /**
     * Fog colour, sampled once per client tick, level, manager and brightness for a level with vanilla
     * special effects, on the render thread; otherwise it samples through the genuine call.
     */
    public static Vec3 fogPerTick(Vec3 position, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original,
                                  ClientLevel level, float fogBrightness) {
        if (!fogTickEnabled || level == null || !onRenderThread()) {
            return original.call(position, fetcher);
        }
        // This is an exact class-name match, so any subclass or other effects class always
        // samples.
        if (!VANILLA_EFFECTS.contains(level.m_104583_().getClass().getName())) {
            return original.call(position, fetcher);
        }
        // Unlike sky, the manager here is read from the level rather than passed in by the caller.
        net.minecraft.world.level.biome.BiomeManager manager = level.m_7062_();
        int bright = Float.floatToRawIntBits(fogBrightness);
        if (fogTickKey == fogTicks && fogTickLevel.get() == level && fogTickManager.get() == manager
                && fogTickBrightness == bright) {
            return fogTickValue;
        }
        Vec3 v = original.call(position, fetcher);
        fogTickKey = fogTicks;
        fogTickLevel = ref(fogTickLevel, level);
        fogTickManager = ref(fogTickManager, manager);
        fogTickBrightness = bright;
        fogTickValue = v;
        if (!fogTickAnnounced) {
            fogTickAnnounced = true;
            LOGGER.info("Bons and Furious: vanilla_fog_color_sample_tick_memo applies (the fog colour's biome blend is sampled once per client tick)");
        }
        return v;
    }

    /** Weak referent swap: returns {@code cur} if already pointing at {@code o}, else a fresh weak ref. Lets us key on object identity without ever retaining a level/manager (leak-safe). */
    private static java.lang.ref.WeakReference<Object> ref(java.lang.ref.WeakReference<Object> cur, Object o) {
        return cur.get() == o ? cur : new java.lang.ref.WeakReference<>(o);
    }

    /** True iff the caller is the render thread (tick memos are confined to it). */
    private static boolean onRenderThread() {
        return RenderSystem.isOnRenderThread();
    }

    /** Drops all memoised state. */
    public static void reset() {
        // Keys return to -1 so that the next call on every path misses, whatever the frame and
        // tick counts are.
        memoFrame = -1L;
        memoLevel = null;
        memoManager = null;
        memoValue = null;
        skyTickKey = -1L;
        skyTickLevel = skyTickManager = NONE;
        skyTickValue = null;
        fogTickKey = -1L;
        fogTickLevel = fogTickManager = NONE;
        fogTickValue = null;
    }
}
