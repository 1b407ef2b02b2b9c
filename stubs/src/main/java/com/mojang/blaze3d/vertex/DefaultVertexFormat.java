// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /** POSITION_TEX */
    public static final VertexFormat f_85817_ = new VertexFormat();
}
