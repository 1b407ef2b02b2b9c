// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** endVertex */
    void m_5752_();
}
