/*
 * Wraps the fog colour's biome-blend sample so that a repeat call with the same level, position
 * bits and partial-tick bits returns the stored result instead of sampling again. The memo is a
 * single entry held in static fields and touched only on the render thread. Any other call passes
 * straight to the original operation. A system property switches the memo off, and the first
 * stored sample is logged once.
 */
package bons.furious.patch.vanilla;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.ref.WeakReference;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.CubicSampler;
import net.minecraft.world.phys.Vec3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runtime controller for the vanilla {@code vanilla_fog_color_sample_memo} patch.
 *
 * <p>The fog colour is a biome blend sampled through {@link CubicSampler}. Within a frame the
 * sample's inputs, the level, the sample position and the partial tick, stay the same, so the first
 * sample is reused for the rest of the frame.</p>
 */
public final class FogSample {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.vanillaFogColorSampleMemo", "true"));

    private static volatile boolean announced;

    // The last sample and its inputs (render-thread confined); the level is held weakly.
    private static WeakReference<Object> memoLevel = new WeakReference<>(null);
    private static long px, py, pz;
    private static int memoTick;
    private static Vec3 memoValue;

    private FogSample() {}

    /**
     * Sample the fog colour, or reuse the earlier sample for the same level, position and partial
     * tick. Off the render thread, without a level or when disabled it samples through the genuine
     * call and records nothing.
     */
    public static Vec3 sample(Vec3 position, CubicSampler.Vec3Fetcher fetcher, Operation<Vec3> original,
                              ClientLevel level, float partialTick) {
        // Every bypass leaves the memo untouched, so a later render-thread call still compares
        // against the last render-thread sample.
        if (!enabled || level == null || !RenderSystem.isOnRenderThread()) {
            return original.call(position, fetcher);
        }
        // Raw bits, so 0.0 and -0.0 miss each other and a NaN still matches itself.
        long x = Double.doubleToRawLongBits(position.f_82479_);
        long y = Double.doubleToRawLongBits(position.f_82480_);
        long z = Double.doubleToRawLongBits(position.f_82481_);
        int tick = Float.floatToRawIntBits(partialTick);
        // The memoValue null check covers the first call, when the other fields still hold zeros.
        // The level compares by identity, and a collected level reads as null, so it never matches
        // the non-null level passed here.
        if (memoValue != null && memoLevel.get() == level && px == x && py == y && pz == z && memoTick == tick) {
            return memoValue;
        }
        Vec3 value = original.call(position, fetcher);
        // The weak reference keeps the memo from holding the level in memory on its own.
        memoLevel = new WeakReference<>(level);
        px = x;
        py = y;
        pz = z;
        memoTick = tick;
        memoValue = value;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_fog_color_sample_memo applies (the fog colour's biome blend is sampled once per frame)");
        }
        return value;
    }
}
