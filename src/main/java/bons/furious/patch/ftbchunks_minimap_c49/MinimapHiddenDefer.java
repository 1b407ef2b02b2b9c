package bons.furious.patch.ftbchunks_minimap_c49;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.ftb.mods.ftbchunks.FTBChunksWorldConfig;
import dev.ftb.mods.ftbchunks.client.FTBChunksClientConfig;
import dev.ftb.mods.ftbchunks.client.gui.ChunkScreen;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;

import net.minecraft.client.Minecraft;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL21;

/**
 * ftbchunks_hidden_minimap_upload_defer: while FTB Chunks' minimap is hidden, the texture uploads
 * of its rebuild loop are kept instead of performed. They are replayed when the minimap is drawn
 * again, when a reader needs the texture, or when one of the kept images is released.
 *
 * <p>Only level-0 uploads without clamp, mipmap or auto-close are kept, up to 225 per rebuild;
 * any other upload goes to GL as before.
 *
 * <p>Opt out with {@code -Dbons_and_furious.ftbchunksHiddenMinimapUploadDefer=false}.
 */
public final class MinimapHiddenDefer {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** On unless the system property is {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.ftbchunksHiddenMinimapUploadDefer", "true"));

    /** Rebuilds run while the minimap was hidden. */
    public static long hiddenRebuilds;

    /** Uploads kept rather than performed. */
    public static long keptUploads;

    /** Flushes made on a frame that draws the minimap. */
    public static long visibleFlushes;

    /** Flushes made before a reader of the texture. */
    public static long readerFlushes;

    /** Flushes made when a kept image was released. */
    public static long releaseFlushes;

    /** Kept uploads performed by flushes. */
    public static long flushedUploads;

    /** Flushes refused because a pixel unpack buffer was bound. */
    public static long flushRefused;

    private static volatile boolean announced;

    /**
     * The E_ arrays are parallel, with one kept upload per index below entries. E_IMG slots at or
     * above entries are kept null, so dropped images are not held.
     */
    private static final int CAP = 225;
    private static final NativeImage[] E_IMG = new NativeImage[CAP];
    private static final int[] E_X = new int[CAP];
    private static final int[] E_Y = new int[CAP];
    private static final int[] E_SX = new int[CAP];
    private static final int[] E_SY = new int[CAP];
    private static final int[] E_W = new int[CAP];
    private static final int[] E_H = new int[CAP];
    private static final boolean[] E_BLUR = new boolean[CAP];
    private static int entries;

    private static boolean skipping;
    private static boolean stale;

    private MinimapHiddenDefer() {
    }

    /**
     * Whether the minimap is hidden: HUD off, minimap disabled, visibility 0, or not shown by the
     * world config. Never hidden while FTB Chunks' chunk screen is open.
     */
    static boolean hiddenNow() {
        var mc = Minecraft.m_91087_();

        if (mc.f_91080_ instanceof ScreenWrapper wrapper && wrapper.getGui() instanceof ChunkScreen) {
            return false;
        }

        return mc.f_91066_.f_92063_
                || !(Boolean) FTBChunksClientConfig.MINIMAP_ENABLED.get()
                || ((Integer) FTBChunksClientConfig.MINIMAP_VISIBILITY.get()) == 0
                || !FTBChunksWorldConfig.shouldShowMinimap(mc.f_91074_);
    }

    /** Decides at the start of a rebuild whether its uploads are kept. */
    public static void loopStart() {
        // Off the render thread nothing is kept. A new hidden rebuild drops what an earlier one
        // kept, so only the latest hidden rebuild's uploads wait for a replay.
        skipping = enabled && RenderSystem.isOnRenderThread() && hiddenNow();

        if (skipping) {
            clearEntries();
        }
    }

    /**
     * Keeps an upload of a hidden rebuild for later.
     *
     * @return true when the upload must reach GL now.
     */
    public static boolean upload(final NativeImage image, final int level, final int offsetX, final int offsetY,
            final int xSkip, final int ySkip, final int width, final int height,
            final boolean blur, final boolean clamp, final boolean mipmap, final boolean autoClose) {
        if (!skipping) {
            return true;
        }

        // Once 225 uploads are kept, the rest of this rebuild's uploads go to GL at once.
        if (level != 0 || clamp || mipmap || autoClose || entries == CAP) {
            return true;
        }

        E_IMG[entries] = image;
        E_X[entries] = offsetX;
        E_Y[entries] = offsetY;
        E_SX[entries] = xSkip;
        E_SY[entries] = ySkip;
        E_W[entries] = width;
        E_H[entries] = height;
        E_BLUR[entries] = blur;
        ++entries;
        ++keptUploads;
        stale = true;

        return false;
    }

    /** Closes the rebuild; a visible rebuild drops what an earlier hidden one kept. */
    public static void loopEnd(final int lastTextureId) {
        if (skipping) {
            skipping = false;
            ++hiddenRebuilds;
            // Kept for released(), which has no texture id of its own.
            MinimapHiddenDefer.lastTextureId = lastTextureId;

            if (entries > 0) {
                var last = entries - 1;
                var image = E_IMG[last];

                // Leave the unpack state as the last kept upload would have set it.
                GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, E_W[last] == image.m_84982_() ? 0 : image.m_84982_());
                GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, E_SX[last]);
                GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, E_SY[last]);
                GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, image.m_85102_().m_85161_());
            }

            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: ftbchunks_hidden_minimap_upload_defer applies (FTB Chunks' hidden minimap texture is updated only when shown)");
            }

            return;
        }

        // A visible rebuild performed its uploads itself, so what an earlier hidden rebuild kept
        // is outdated and dropped.
        if (stale) {
            stale = false;
            clearEntries();
        }
    }

    /** Replays the kept uploads on a frame that draws the minimap. */
    public static void visibleFrame(final int textureId) {
        // Only flushes that ran are counted. A refused flush leaves the entries and stale as they
        // were.
        if (stale && flush(textureId, null)) {
            ++visibleFlushes;
        }
    }

    /** Replays the kept uploads before the texture is read. */
    public static void reader(final int textureId) {
        if (stale && flush(textureId, null)) {
            ++readerFlushes;
        }
    }

    /** Replays the kept uploads of an image that is being released. */
    public static void released(final NativeImage image) {
        if (!stale || image == null) {
            return;
        }

        boolean among = false;

        for (int n = 0; n < entries; ++n) {
            among |= E_IMG[n] == image;
        }

        // Before any hidden rebuild lastTextureId is -1, and flush refuses it.
        if (among && flush(lastTextureId, image)) {
            ++releaseFlushes;
        }
    }

    /** Texture id handed to the end of the last hidden rebuild. */
    private static int lastTextureId = -1;

    /**
     * Performs every kept upload, or only those of {@code only}, into {@code textureId}, restoring
     * the texture binding, filters and unpack state afterwards. Refused while a pixel unpack
     * buffer is bound.
     */
    private static boolean flush(final int textureId, final NativeImage only) {
        // A refused flush keeps every entry, so a later visible frame, reader or release can still
        // replay them.
        if (textureId < 0 || !RenderSystem.isOnRenderThread()) {
            return false;
        }

        // With a pixel unpack buffer bound, GL reads the upload's pixel pointer as an offset into
        // that buffer, so replaying now would upload the wrong data.
        if (GlStateManager._getInteger(GL21.GL_PIXEL_UNPACK_BUFFER_BINDING) != 0) {
            ++flushRefused;
            return false;
        }

        // Saved before binding, so the replay leaves the caller's binding and unpack state as it
        // found them.
        var boundTexture = GlStateManager._getInteger(GL11.GL_TEXTURE_BINDING_2D);
        var rowLength = GlStateManager._getInteger(GL11.GL_UNPACK_ROW_LENGTH);
        var skipPixels = GlStateManager._getInteger(GL11.GL_UNPACK_SKIP_PIXELS);
        var skipRows = GlStateManager._getInteger(GL11.GL_UNPACK_SKIP_ROWS);
        var alignment = GlStateManager._getInteger(GL11.GL_UNPACK_ALIGNMENT);

        GlStateManager._bindTexture(textureId);

        // Read after binding, since these calls apply to the bound texture. They are restored
        // after the replay.
        var minFilter = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER);
        var magFilter = GL11.glGetTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER);

        var retained = 0;

        for (var n = 0; n < entries; ++n) {
            var image = E_IMG[n];

            // Entries of other images are moved down in order, so the retained ones stay at
            // 0..retained-1.
            if (only != null && image != only) {
                E_IMG[retained] = image;
                E_X[retained] = E_X[n];
                E_Y[retained] = E_Y[n];
                E_SX[retained] = E_SX[n];
                E_SY[retained] = E_SY[n];
                E_W[retained] = E_W[n];
                E_H[retained] = E_H[n];
                E_BLUR[retained] = E_BLUR[n];
                ++retained;
                continue;
            }

            // An upload that throws IllegalStateException is neither replayed nor retained.
            try {
                image.m_85013_(0, E_X[n], E_Y[n], E_SX[n], E_SY[n], E_W[n], E_H[n], E_BLUR[n], false, false, false);
                ++flushedUploads;
            } catch (IllegalStateException noUpload) {
                // An image that can no longer be uploaded is dropped.
            }
        }

        // Clears the references left beyond the retained entries.
        for (var n = retained; n < entries; ++n) {
            E_IMG[n] = null;
        }

        entries = retained;

        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, minFilter);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, magFilter);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ROW_LENGTH, rowLength);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_PIXELS, skipPixels);
        GlStateManager._pixelStore(GL11.GL_UNPACK_SKIP_ROWS, skipRows);
        GlStateManager._pixelStore(GL11.GL_UNPACK_ALIGNMENT, alignment);
        // Rebound last, because the filter restores above must still apply to textureId.
        GlStateManager._bindTexture(boundTexture);

        // When only one image was flushed, others may remain, and stale stays true for them.
        if (entries == 0) {
            stale = false;
        }

        return true;
    }

    private static void clearEntries() {
        for (var i = 0; i < entries; ++i) {
            E_IMG[i] = null;
        }

        entries = 0;
    }

    /** Drops every kept upload and the loop state. */
    public static void reset() {
        clearEntries();
        stale = false;
        skipping = false;
        lastTextureId = -1;
    }

    /** Whether kept uploads are waiting to be replayed. */
    public static boolean stale() {
        return stale;
    }
}
