package bons.furious.patch.immersive_overlays;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * One draw call per texture for Immersive Aircraft's vehicle HUD blits.
 *
 * <p>{@link #begin} opens a batch for one HUD pass, {@link #blit} appends a quad to it instead of
 * drawing it, and {@link #end} uploads what was collected. A change of texture flushes the batch.
 *
 * <p>The batch stands aside while ImmediatelyFast batches the HUD itself or while Vivecraft's VR
 * is running; in both cases the blits are drawn as shipped.
 *
 * <h2>Shadow mode</h2>
 *
 * Makes no drawing decision: every {@code blit} is left to the caller, and the draw calls a batch
 * would have saved are counted.
 *
 * <p>The switches are system properties, read once when the class loads.
 */
public final class HudQuadBatch {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The switch for the batch itself. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
        System.getProperty("bons_and_furious.immersiveaircraftHudBlitBatch", "true"));

    /** Count what the pass would have saved, draw nothing extra. */
    public static final boolean SHADOW = Boolean.getBoolean(
        "bons_and_furious.immersiveaircraftHudBlitBatch.shadow");

    /** Blits offered to an open pass in shadow mode. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Not counted by this class. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Draws the batch would have replaced: same-texture blits after the first in a run. */
    public static final AtomicLong SHADOW_DRAWS_SAVED = new AtomicLong();

    /** Batched draws actually issued (0 in shadow mode). */
    public static final AtomicLong DRAWS = new AtomicLong();

    /** Quads appended to a batch (0 in shadow mode). */
    public static final AtomicLong BLITS = new AtomicLong();

    /**
     * {@code ImmediatelyFastApi.getApiImpl().getBatching().isHudBatching()}, late-bound, or null
     * when ImmediatelyFast is not loaded.
     */
    private static final MethodHandle IF_HUD_BATCHING = immediatelyFastHudBatching();

    /**
     * {@code org.vivecraft.client_vr.VRState#VR_RUNNING}, late-bound, or null when Vivecraft is
     * not loaded.
     */
    private static final MethodHandle VR_RUNNING = vivecraftVrRunning();

    private static volatile boolean announced = false;

    /**
     * Pass state is not synchronized. Only begin opens a pass, and only on the render thread, so
     * blit and end change it only for that pass's graphics.
     */
    private static GuiGraphics open;
    private static BufferBuilder builder;
    private static ResourceLocation texture;
    private static int quads;
    private static int shadowBlits;
    private static ResourceLocation shadowTexture;

    private HudQuadBatch() {
    }

    /** Opens the per-pass batch. False stands aside, nothing was opened; blits stay loose. */
    public static boolean begin(GuiGraphics graphics) {
        // A second begin while a pass is open returns false, so passes never nest and the first
        // pass keeps its state.
        if (!enabled || open != null || !RenderSystem.isOnRenderThread()) return false;
        // Asked on every begin, because either answer can change between frames.
        if (immediatelyFastBatching() || vrRunning()) {
            return false;
        }
        // shadow mode opens the pass without touching the shared builder
        if (SHADOW) {
            shadowBlits = 0;
            shadowTexture = null;
            open = graphics;
            return true;
        }
        BufferBuilder current = Tesselator.m_85913_().m_85915_();
        if (current.m_85732_()) {
            // the shared builder is already in use; do not nest
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info(
                "Bons and Furious: immersiveaircraft_hud_blit_batch applies (Immersive Aircraft's "
                    + "vehicle health hearts are drawn in one call per texture instead of one per heart){}",
                SHADOW ? " - shadow verification on" : "");
        }
        open = graphics;
        builder = null;
        texture = null;
        quads = 0;
        return true;
    }

    /**
     * Offers one {@code GuiGraphics.blit(texture, x, y, u, v, width, height, textureWidth,
     * textureHeight)}. True means it is in the batch and the caller must NOT draw it; false
     * means draw it as shipped. Shadow mode and a foreign graphics both return false.
     */
    public static boolean blit(GuiGraphics graphics, ResourceLocation texture, int x, int y,
                               float u, float v, int width, int height, int textureWidth, int textureHeight) {
        // Blits from another GuiGraphics, or outside a pass, are drawn as shipped.
        if (open != graphics) return false;
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // A texture change starts a new run. Textures A,A,A,B,B count 3 saved: 2 in the A run
            // and 1 in the B run, so 5 loose draws become 2.
            if (shadowTexture != null && !shadowTexture.equals(texture)) shadowBlits = 0;
            shadowTexture = texture;
            if (++shadowBlits > 1) SHADOW_DRAWS_SAVED.incrementAndGet();
            return false;
        }
        // a change of texture closes the open batch
        if (HudQuadBatch.texture != null && !HudQuadBatch.texture.equals(texture)) flush();
        if (builder == null) {
            BufferBuilder current = Tesselator.m_85913_().m_85915_();
            // Someone else began the shared builder after the last flush, so this blit is drawn
            // loose. builder stays null, so the next blit tries again.
            if (current.m_85732_()) return false;
            // Each vertex below writes only a position and a uv, so the format has to carry
            // exactly those.
            current.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
            builder = current;
            HudQuadBatch.texture = texture;
        }
        int left = x;
        int right = x + width;
        int top = y;
        int bottom = y + height;
        float depth = 0;
        // Pixel coordinates become 0..1 texture coordinates. With u=16, width=9 and
        // textureWidth=256, u0=0.0625 and u1=25/256≈0.098.
        float u0 = (u + 0.0f) / textureWidth;
        float u1 = (u + width) / textureWidth;
        float v0 = (v + 0.0f) / textureHeight;
        float v1 = (v + height) / textureHeight;
        // The current pose is baked into each vertex, so quads appended under different transforms
        // still land where their own blit would.
        Matrix4f transform = graphics.m_280168_().m_85850_().m_252922_();
        // The corners go top-left, bottom-left, bottom-right, top-right. Each group of four is one
        // quad, so the order has to walk round its edge.
        builder.m_252986_(transform, left, top, depth).m_7421_(u0, v0).m_5752_();
        builder.m_252986_(transform, left, bottom, depth).m_7421_(u0, v1).m_5752_();
        builder.m_252986_(transform, right, bottom, depth).m_7421_(u1, v1).m_5752_();
        builder.m_252986_(transform, right, top, depth).m_7421_(u1, v0).m_5752_();
        quads++;
        BLITS.incrementAndGet();
        return true;
    }

    /** Uploads the open batch and closes the pass opened by {@link #begin}. */
    public static void end(GuiGraphics graphics) {
        if (open != graphics) return;
        // The finally block closes the pass even when the upload throws. Otherwise open would stay
        // set and every later begin would stand aside.
        try {
            if (!SHADOW) flush();
        } finally {
            open = null;
            builder = null;
            texture = null;
            quads = 0;
        }
    }

    private static void flush() {
        // The fields are cleared before uploading, so a failed upload cannot leave a finished
        // builder for the next blit.
        BufferBuilder current = builder;
        ResourceLocation batchTexture = texture;
        builder = null;
        texture = null;
        // No blit reached the builder, so nothing was started and nothing is drawn.
        if (current == null) return;
        int batched = quads;
        quads = 0;
        // The texture and shader are set just before the upload, so the draw uses this batch's
        // texture on unit 0.
        RenderSystem.setShaderTexture(0, batchTexture);
        RenderSystem.setShader(GameRenderer::m_172817_);
        BufferUploader.m_231202_(current.m_231175_());
        DRAWS.incrementAndGet();
        if (batched == 0) LOGGER.debug("Bons and Furious: immersiveaircraft_hud_blit_batch drew an empty batch");
    }

    /**
     * Whether ImmediatelyFast batches the HUD, asked on every {@code begin}. False when it is not
     * loaded; true when the question fails.
     */
    private static boolean immediatelyFastBatching() {
        if (IF_HUD_BATCHING == null) return false;
        try {
            // invokeExact needs the call's type to be exactly ()boolean, hence the cast. A
            // mismatch throws and counts as batching.
            return (boolean) IF_HUD_BATCHING.invokeExact();
        } catch (Throwable failure) {
            // Failing to get an answer makes begin stand aside rather than batch over
            // ImmediatelyFast.
            return true;
        }
    }

    /**
     * Whether Vivecraft's VR is running, asked on every {@code begin}. False when it is not
     * loaded; true when the question fails.
     */
    private static boolean vrRunning() {
        if (VR_RUNNING == null) return false;
        try {
            return (boolean) VR_RUNNING.invokeExact();
        } catch (Throwable failure) {
            return true;
        }
    }

    /**
     * {@code ImmediatelyFastApi.getApiImpl().getBatching().isHudBatching()}, late-bound. Null when
     * ImmediatelyFast is absent. An API this file does not recognise yields an always-true handle
     * and one warn, so the blits are left to ImmediatelyFast.
     */
    private static MethodHandle immediatelyFastHudBatching() {
        try {
            ClassLoader loader = HudQuadBatch.class.getClassLoader();
            // Passing false loads each class without running its static initialisers, just to find
            // out whether it is there.
            Class<?> entry = Class.forName("net.raphimc.immediatelyfastapi.ImmediatelyFastApi", false, loader);
            Class<?> apiAccess = Class.forName("net.raphimc.immediatelyfastapi.ApiAccess", false, loader);
            Class<?> batching = Class.forName("net.raphimc.immediatelyfastapi.BatchingAccess", false, loader);
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            MethodHandle api = lookup.findStatic(entry, "getApiImpl",
                MethodType.methodType(apiAccess));
            MethodHandle access = lookup.findVirtual(apiAccess, "getBatching",
                MethodType.methodType(batching));
            MethodHandle hud = lookup.findVirtual(batching, "isHudBatching",
                MethodType.methodType(boolean.class));
            // This composes getApiImpl, then getBatching on its result, then isHudBatching into a
            // single ()boolean handle.
            return MethodHandles.filterReturnValue(MethodHandles.filterReturnValue(api, access), hud);
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (Throwable reshaped) {
            LOGGER.warn("Bons and Furious: immersiveaircraft_hud_blit_batch cannot ask ImmediatelyFast "
                + "whether it batches the HUD ({}); the blits are left to it", reshaped.toString());
            // With a handle that always answers true, every begin returns false for the life of
            // the process.
            return MethodHandles.constant(boolean.class, true);
        }
    }

    /**
     * The VR_RUNNING getter, or null when Vivecraft is absent. A field that cannot be read yields
     * an always-true handle and one warn, so the blits are left as shipped.
     */
    private static MethodHandle vivecraftVrRunning() {
        try {
            Class<?> vrState = Class.forName("org.vivecraft.client_vr.VRState", false,
                HudQuadBatch.class.getClassLoader());
            // The getter reads the static field on each call, so a VR toggle is seen at the next
            // begin.
            return MethodHandles.publicLookup().findStaticGetter(vrState, "VR_RUNNING", boolean.class);
        } catch (ClassNotFoundException absent) {
            return null;
        } catch (Throwable reshaped) {
            LOGGER.warn("Bons and Furious: immersiveaircraft_hud_blit_batch cannot read Vivecraft's VR "
                + "state ({}); the blits are left as shipped", reshaped.toString());
            return MethodHandles.constant(boolean.class, true);
        }
    }
}
