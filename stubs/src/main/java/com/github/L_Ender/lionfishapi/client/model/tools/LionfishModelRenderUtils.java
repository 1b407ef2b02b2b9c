// Stand-in for L_Ender's lionfishapi's com.github.L_Ender.lionfishapi.client.model.tools.LionfishModelRenderUtils, written from this mod's calls.
package com.github.L_Ender.lionfishapi.client.model.tools;

import org.joml.Vector3f;

public class LionfishModelRenderUtils {
    public static class ModelBox {
        private final TexturedQuad[] quads;

        public ModelBox(TexturedQuad[] quads) {
            this.quads = quads;
        }
    }

    public static class TexturedQuad {
        private final PositionTextureVertex[] vertexPositions;
        private final Vector3f normal;

        public TexturedQuad(PositionTextureVertex[] vertexPositions, Vector3f normal) {
            this.vertexPositions = vertexPositions;
            this.normal = normal;
        }
    }

    public static class PositionTextureVertex {
        private final Vector3f position;
        private final float textureU;
        private final float textureV;

        public PositionTextureVertex(Vector3f position, float textureU, float textureV) {
            this.position = position;
            this.textureU = textureU;
            this.textureV = textureV;
        }
    }
}
