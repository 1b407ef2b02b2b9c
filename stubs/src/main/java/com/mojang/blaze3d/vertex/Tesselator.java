// Stand-in for Mojang's com.mojang.blaze3d.vertex.Tesselator, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class Tesselator {
    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();

    /** getInstance */
    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    /** getBuilder: the one shared builder */
    public BufferBuilder m_85915_() {
        return builder;
    }
}
