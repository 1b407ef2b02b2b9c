// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
