// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer, written from this mod's calls.
package com.mojang.blaze3d.vertex;

/**
 * Defaults here keep nothing, where most of Minecraft's methods are abstract.
 */
public interface VertexConsumer {

    /** uv: a consumer that keeps no vertices takes it as it is. */
    default VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** endVertex */
    default void m_5752_() {
    }

    /** vertex: a whole vertex at once */
    default void m_5954_(float x, float y, float z, float red, float green, float blue, float alpha, float u, float v,
            int overlay, int light, float normalX, float normalY, float normalZ) {
    }

    /** normal */
    default VertexConsumer m_5601_(float x, float y, float z) {
        return this;
    }
}
