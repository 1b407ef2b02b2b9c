package bons.furious.patch.fancymenu_capture_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.Screenshot;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * fancymenu_seamless_capture_async: FancyMenu's seamless-loading captures are read back into a pixel
 * buffer object behind a fence instead of stalling the frame. Until the readback is done, a marker
 * image is returned; {@link #poll()} hands out the finished frame, converted on a worker thread, and
 * {@link #finishNow()} waits for it.
 */
public final class SeamlessCapture {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    // Switched off with -Dbons_and_furious.fancymenuSeamlessCaptureAsync=false.
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
            "bons_and_furious.fancymenuSeamlessCaptureAsync", "true"));

    /**
     * Shadow mode: every asynchronous capture is also taken the stock way and compared with it pixel
     * for pixel.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.fancymenuSeamlessCaptureAsync.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    // Statistics of the current session.
    public static long started;
    public static long published;
    public static long finishedNow;
    public static long dropped;
    public static long stockCaptures;
    public static long stoodAside;

    private static volatile boolean announced;
    private static volatile boolean unsupportedLogged;

    // A 1x1 image returned in place of the capture while the readback is pending. Never closed.
    private static NativeImage marker;

    private static Pending pending;

    /** Access to the pixel address of a NativeImage, provided by a mixin. */
    public interface NativeImagePixels {
        long bons$fancymenuCaptureC49Pixels();
    }

    /** Pixel buffer object of the readback. */
    private static int buffer = -1;
    private static long bufferSize;

    private SeamlessCapture() {}

    // ---- Stand-aside: is another mod already hooking the screenshot? --------------------------------
    //
    // The methods merged into Screenshot and NativeImage are scanned for mixin handlers of other mods;
    // if one is found, the stock capture runs.

    /** Mixins of this patch, which don't count as foreign hooks. */
    private static final String OURS = "bons.furious.mixin.fancymenu_capture_c49.";

    private static final String FANCYMENU_ACCESSOR = "de.keksuccino.fancymenu.mixin.mixins.common.client.IMixinNativeImage";

    // Names Mixin gives to merged handler methods: a prefix, "$", an id and "$".
    private static final Pattern HANDLER = Pattern.compile("^[a-zA-Z]+\\$[a-z]{3,}[0-9a-f]{3,}\\$");

    // A merged method named like an obfuscated game method.
    private static final Pattern GAME_METHOD = Pattern.compile("^m_\\d+_$");

    /** The foreign hook found, "" if none. Scanned once per session. */
    private static volatile String foreign;

    /** Is another mod hooking the screenshot? Then the asynchronous capture stays off. */
    public static String foreignHook() {
        // Racing threads may both scan, but both get the same answer, so the cached value is the
        // same.
        String hooks = foreign;
        if (hooks == null) {
            hooks = scan(Screenshot.class);
            // NativeImage is only scanned when Screenshot shows no foreign hook.
            if (hooks.isEmpty()) {
                hooks = scan(NativeImage.class);
            }
            foreign = hooks;
            if (!hooks.isEmpty()) {
                LOGGER.info("Bons and Furious: fancymenu_seamless_capture_async stands aside: another mod hooks the screenshot ({}), so FancyMenu's own capture runs", hooks);
            }
        }
        return hooks;
    }

    /** Names the first foreign hook in the class, "" if none; if the methods cannot be read, that
        counts as a hook too. */
    private static String scan(Class<?> seam) {
        try {
            for (Method method : seam.getDeclaredMethods()) {
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged == null) continue;
                String mixin = merged.mixin();
                if (mixin.startsWith(OURS)) continue;
                if (mixin.equals(FANCYMENU_ACCESSOR)) continue;
                String handler = method.getName();
                // Either a Mixin handler name or a merged method named like a game method counts
                // as a foreign hook.
                if (HANDLER.matcher(handler).find() || GAME_METHOD.matcher(handler).matches()) {
                    return seam.getSimpleName() + "." + handler + " from " + mixin;
                }
            }
            return "";
        } catch (Throwable failure) {
            // An unreadable class is treated like a foreign hook, so the stock capture runs.
            return "the merged methods of " + seam.getSimpleName() + " could not be read: " + failure;
        }
    }

    /** Wraps FancyMenu's capture: starts the asynchronous readback and returns the marker, or runs the
        stock capture. */
    public static NativeImage capture(RenderTarget target, Operation<NativeImage> original) {
        // The render-thread check comes before supported(), which reads the GL capabilities of the
        // current context.
        if (!enabled || !RenderSystem.isOnRenderThread() || !supported()) {
            stockCaptures += 1;
            return original.call(target);
        }
        if (!foreignHook().isEmpty()) {
            // Another mod hooks the screenshot: leave the capture to the stock path.
            stoodAside += 1;
            stockCaptures += 1;
            return original.call(target);
        }
        int width = target.f_83915_;
        int height = target.f_83916_;

        // Four bytes per RGBA pixel, in long arithmetic so large frames cannot overflow int:
        // 1920x1080 needs 8,294,400 bytes.
        Pending candidate = new Pending(width, height);
        // The caller's pack-buffer binding is saved and restored after the readback, so later
        // readbacks elsewhere still go to client memory and not into this buffer.
        int previous = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
        // One buffer is created once and reused by every capture.
        if (buffer < 0) {
            buffer = GlStateManager._glGenBuffers();
        }
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
        // Storage is reallocated only when the frame size changes.
        if (bufferSize != candidate.size) {
            GL15.glBufferData(GL21.GL_PIXEL_PACK_BUFFER, candidate.size, GL15.GL_STREAM_READ);
            bufferSize = candidate.size;
        }
        RenderSystem.bindTexture(target.m_83975_());
        NativeImage.Format.RGBA.m_85166_();
        // With a live pack buffer bound the last argument is an offset into that buffer, not an address.
        GL11.nglGetTexImage(GL11.GL_TEXTURE_2D, 0, NativeImage.Format.RGBA.m_85170_(), GL11.GL_UNSIGNED_BYTE, 0L);
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previous);
        // The fence follows the readback, so once it is signalled the pixels are in the buffer.
        candidate.fence = GL32.glFenceSync(GL32.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);

        // This stock readback runs synchronously, so shadow mode brings the frame stall back.
        if (SHADOW) {
            // The stock readback of the same frame, for the pixel-for-pixel comparison in publish.
            candidate.shadow = original.call(target);
        }

        pending = candidate;
        started += 1;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: fancymenu_seamless_capture_async applies (FancyMenu's seamless-loading captures are read back without a frame stall)");
        }
        // Callers recognise this image with isMarker and must not use it as a frame.
        return marker();
    }

    private static boolean supported() {
        GLCapabilities capabilities = GL.getCapabilities();
        // Fences need 3.2, mapBufferRange needs 3.0 and pixel pack buffers need 2.1.
        boolean available = capabilities.OpenGL32 && capabilities.OpenGL30 && capabilities.OpenGL21;
        if (!available && !unsupportedLogged) {
            unsupportedLogged = true;
            LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async falls back to FancyMenu's own capture (no OpenGL 3.2 sync objects)");
        }
        return available;
    }

    /** The captured frame once the readback has finished, else null; never blocks. */
    public static NativeImage poll() {
        Pending current = pending;
        if (current == null || !RenderSystem.isOnRenderThread()) {
            return null;
        }
        // Copying without a result means the worker is still converting.
        if (current.result != null || current.copying) {
            if (current.result == null) {
                return null;
            }
            return publish(current);
        }
        // A timeout of zero only checks the fence and never waits.
        int state = GL32.glClientWaitSync(current.fence, 0, 0L);
        if (state == GL32.GL_TIMEOUT_EXPIRED) {
            return null;
        }
        // If the wait fails, the capture is finished at once with a blocking wait.
        if (state == GL32.GL_WAIT_FAILED) {
            return finishNow();
        }
        GL32.glDeleteSync(current.fence);
        current.fence = 0;
        // Mapping is a GL call, so it stays on the render thread; the worker only reads the mapped
        // memory.
        map(current);
        current.copying = true;
        Util.m_183991_().execute(() -> current.result = convert(current));
        return null;
    }

    /** Finishes a pending capture right now, waiting for the GPU and the conversion if need be. */
    public static NativeImage finishNow() {
        Pending current = pending;
        if (current == null) {
            return null;
        }
        if (!RenderSystem.isOnRenderThread()) {
            LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async: a pending capture was saved off the render thread and is dropped");
            pending = null;
            return null;
        }
        if (current.result == null && !current.copying) {
            if (current.fence != 0) {
                // Flushes the commands so that the fence can be signalled.
                while (GL32.glClientWaitSync(current.fence, GL32.GL_SYNC_FLUSH_COMMANDS_BIT, 1_000_000_000L)
                        == GL32.GL_TIMEOUT_EXPIRED) {
                    Thread.onSpinWait();
                }
                GL32.glDeleteSync(current.fence);
                current.fence = 0;
            }
            map(current);
            current.copying = true;
            current.result = convert(current);
        }
        // Waits here when a conversion started by poll is still running on the worker.
        while (current.result == null) {
            Thread.onSpinWait();
        }
        finishedNow += 1;
        return publish(current);
    }

    /** Throws away a pending capture. */
    public static void drop() {
        Pending current = pending;
        if (current == null) {
            return;
        }
        pending = null;
        dropped += 1;
        // Off the render thread no GL call is made: the capture is only forgotten.
        if (!RenderSystem.isOnRenderThread()) {
            return;
        }
        if (current.fence != 0) {
            GL32.glDeleteSync(current.fence);
        }
        // The worker must finish reading the mapped memory before it is unmapped.
        if (current.copying) {
            while (current.result == null) {
                Thread.onSpinWait();
            }
        }
        unmap(current);
        if (current.result != null) {
            current.result.close();
        }
        if (current.shadow != null) {
            current.shadow.close();
        }
    }

    private static final class Pending {
        final int width;
        final int height;
        final long size;
        long fence;
        long mapped;
        /**
         * The worker writes these fields and the render thread reads them.
         */
        volatile NativeImage result;
        volatile boolean copying;
        NativeImage shadow;

        Pending(int width, int height) {
            this.width = width;
            this.height = height;
            this.size = (long) width * height * 4L;
        }
    }

    /** Maps the pixel pack buffer for reading, restoring the previous binding afterwards. */
    private static void map(Pending current) {
        int previous = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
        // Read-only mapping of the whole frame.
        current.mapped = GL30.nglMapBufferRange(GL21.GL_PIXEL_PACK_BUFFER, 0L, current.size, GL30.GL_MAP_READ_BIT);
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previous);
    }

    /** Unmaps the pixel pack buffer again, restoring the previous binding afterwards. */
    private static void unmap(Pending current) {
        if (current.mapped == 0L) {
            return;
        }
        int previous = GlStateManager._getInteger(GL21.GL_PIXEL_PACK_BUFFER_BINDING);
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, buffer);
        GL15.glUnmapBuffer(GL21.GL_PIXEL_PACK_BUFFER);
        GlStateManager._glBindBuffer(GL21.GL_PIXEL_PACK_BUFFER, previous);
        current.mapped = 0L;
    }

    /** Copies the mapped frame into a new NativeImage with opaque alpha. */
    private static NativeImage convert(Pending current) {
        NativeImage frame = new NativeImage(current.width, current.height, false);
        long destination = ((NativeImagePixels) (Object) frame).bons$fancymenuCaptureC49Pixels();
        if (current.mapped != 0L) {
            MemoryUtil.memCopy(current.mapped, destination, current.size);
        }
        // Forces every pixel opaque.
        long end = destination + current.size;
        for (long pixel = destination; pixel < end; pixel += 4L) {
            // Native byte order is used; on a little-endian machine alpha, the fourth byte, is the
            // top byte of the int.
            MemoryUtil.memPutInt(pixel, MemoryUtil.memGetInt(pixel) | 0xFF000000);
        }
        frame.m_85122_();
        return frame;
    }

    private static NativeImage publish(Pending current) {
        // The buffer is unmapped before the image is handed out, because the next capture reuses
        // it.
        unmap(current);
        // From here the caller owns the image; poll and finishNow return null until the next
        // capture.
        pending = null;
        published += 1;
        NativeImage image = current.result;
        if (current.shadow != null) {
            SHADOW_CHECKS.incrementAndGet();
            // Every mismatch is counted, but only the first 20 are logged.
            if (!same(image, current.shadow) && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: fancymenu_seamless_capture_async shadow mismatch: the asynchronous capture differs from FancyMenu's own");
            }
            current.shadow.close();
        }
        return image;
    }

    private static boolean same(NativeImage a, NativeImage b) {
        if (a.m_84982_() != b.m_84982_() || a.m_85084_() != b.m_85084_()) {
            return false;
        }
        long pa = ((NativeImagePixels) (Object) a).bons$fancymenuCaptureC49Pixels();
        long pb = ((NativeImagePixels) (Object) b).bons$fancymenuCaptureC49Pixels();
        // For a 3x3 image, total is 36 bytes: four 8-byte comparisons, then 4 single bytes.
        long total = (long) a.m_84982_() * a.m_85084_() * 4L;
        // Compares eight bytes at a time, the tail byte by byte.
        for (long offset = 0L; offset < total; offset += 8L) {
            if (total - offset >= 8L) {
                if (MemoryUtil.memGetLong(pa + offset) != MemoryUtil.memGetLong(pb + offset)) {
                    return false;
                }
            } else {
                for (long rest = offset; rest < total; rest++) {
                    if (MemoryUtil.memGetByte(pa + rest) != MemoryUtil.memGetByte(pb + rest)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Whether the image is the marker returned by capture. */
    public static boolean isMarker(NativeImage image) {
        // The check is by identity; the marker is never closed or replaced, so it stays the same
        // instance.
        return image != null && image == marker;
    }

    public static NativeImage marker() {
        NativeImage result = marker;
        if (result == null) {
            // The marker is created on first use.
            marker = result = new NativeImage(1, 1, false);
        }
        return result;
    }

    /** A copy of the image's pixel data, in NativeImage's memory layout. */
    public static byte[] bytes(NativeImage frame) {
        long pixels = ((NativeImagePixels) (Object) frame).bons$fancymenuCaptureC49Pixels();
        byte[] result = new byte[frame.m_84982_() * frame.m_85084_() * 4];
        for (int offset = 0; offset < result.length; offset++) {
            result[offset] = MemoryUtil.memGetByte(pixels + offset);
        }
        return result;
    }

    /** True while a capture is pending. */
    public static boolean pending() {
        return pending != null;
    }
}
