// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder, written from this mod's calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    /** building: between begin and end */
    public boolean m_85732_() {
        return building;
    }

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        vertices = 0;
    }

    /** end: the vertices written since begin */
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        // The result holds only mode, format and count, with no vertex data.
        return new RenderedBuffer(mode, format, vertices);
    }

    /** vertex(Matrix4f, x, y, z) */
    public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        // Position and matrix are dropped, and endVertex only counts, where Minecraft writes the
        // transformed position into its byte buffer.
        return this;
    }

    /** uv */
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** endVertex */
    public void m_5752_() {
        vertices++;
    }

    public static class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final int vertices;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertices) {
            this.mode = mode;
            this.format = format;
            this.vertices = vertices;
        }
    }

    /** setQuadSorting: vertex sorting is rendering, nothing here. */
    public void m_277127_(VertexSorting sorting) {
    }
}
