// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    /** vertex: a whole vertex at once */
    void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
            int overlay, int light, float normalX, float normalY, float normalZ);

    /** uv */
    VertexConsumer m_7421_(float u, float v);

    /** normal */
    VertexConsumer m_5601_(float x, float y, float z);

    /** endVertex */
    void m_5752_();
}
