// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager, written from this mod's calls.
// GL state is engine work: nothing is bound or generated here.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    /**
     * Always 0, unlike Minecraft, which asks GL for the value.
     */
    public static int _getInteger(int name) {
        return 0;
    }

    public static int _glGenBuffers() {
        return 0;
    }

    public static void _glBindBuffer(int target, int buffer) {
    }

    public static void _pixelStore(int name, int value) {
    }

    public static void _bindTexture(int texture) {
    }

    public static void _texParameter(int target, int name, int value) {
    }
}
