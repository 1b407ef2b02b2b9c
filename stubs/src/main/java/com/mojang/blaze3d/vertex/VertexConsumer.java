// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {

    /** uv: a consumer that keeps no vertices takes it as it is. */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** endVertex */
    default void m_5752_() {
    }
}
