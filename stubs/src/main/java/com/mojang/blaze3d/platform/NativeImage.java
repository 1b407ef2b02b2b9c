// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage, written from this mod's calls.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final Format format;
    private final int width;
    private final int height;

    public NativeImage(Format format, int width, int height) {
        this.format = format;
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

    /** format */
    public Format m_85102_() {
        return format;
    }

    /** upload: handing pixels to GL is engine work. */
    public void m_85013_(int level, int xOffset, int yOffset, int unpackSkipPixels, int unpackSkipRows, int width,
                         int height, boolean blur, boolean clamp, boolean mipmap, boolean autoClose) {
    }

    public enum Format {
        RGBA(4);

        private final int components;

        Format(int components) {
            this.components = components;
        }

        /** components */
        public int m_85161_() {
            return components;
        }
    }
}
