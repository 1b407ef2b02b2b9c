// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    /** setQuadSorting: vertex sorting is rendering, nothing here. */
    public void m_277127_(VertexSorting sorting) {
    }
}
