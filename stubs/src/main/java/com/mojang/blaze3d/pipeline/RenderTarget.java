// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderTarget, written from this mod's calls.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    /** width */
    public int f_83915_;
    /** height */
    public int f_83916_;

    /** getColorTextureId: the stand-in has no texture. */
    public int m_83975_() {
        return 0;
    }
}
