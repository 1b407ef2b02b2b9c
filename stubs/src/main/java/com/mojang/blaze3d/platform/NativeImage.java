// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, written from this mod's calls.
// The pixels are engine memory and are not held here.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final Format format;
    private final int width;
    private final int height;

    public NativeImage(Format format, int width, int height) {
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public NativeImage(int width, int height, boolean calloc) {
        // The calloc flag is ignored and nothing is allocated, unlike Minecraft, which allocates
        // native pixel memory.
        this(Format.RGBA, width, height);
    }

    /** getWidth */
    public int m_84982_() {
        return width;
    }

    /** getHeight */
    public int m_85084_() {
        return height;
    }

    /** flipY */
    public void m_85122_() {
    }

    /**
     * Frees nothing here; Minecraft frees the native pixels.
     */
    @Override
    public void close() {
    }

    public enum Format {
        RGBA(4);

        /** setPackPixelStoreState */
        public void m_85166_() {
        }

        /** glFormat */
        public int m_85170_() {
            return 0x1908;
        }

        private final int components;

        Format(int components) {
            this.components = components;
        }

        /** components */
        public int m_85161_() {
            return components;
        }
    }

    /** format */
    public Format m_85102_() {
        return format;
    }

    /** upload: handing pixels to GL is engine work. */
    public void m_85013_(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width,
                         int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
    }
}
