// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, written from this mod's calls.
// The pixels are engine memory and are not held here.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;

    public NativeImage(int width, int height, boolean calloc) {
        this.width = width;
        this.height = height;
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

    @Override
    public void close() {
    }

    public enum Format {
        RGBA;

        /** setPackPixelStoreState */
        public void m_85166_() {
        }

        /** glFormat */
        public int m_85170_() {
            return 0x1908;
        }
    }
}
