// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window, written from this mod's calls.
package com.mojang.blaze3d.platform;

public class Window {
    private final int height;

    /** Stand-in only: a window the given number of pixels high. */
    public Window(int height) {
        this.height = height;
    }

    /** getHeight */
    public int m_85442_() {
        return height;
    }
}
