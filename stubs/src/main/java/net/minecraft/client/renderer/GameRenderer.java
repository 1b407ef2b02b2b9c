// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer, written from this mod's calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    /** render: draws one frame (rendering: nothing here). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
    }

    /** mainCamera */
    private final Camera f_109054_ = new Camera();

    /** getMainCamera */
    public Camera m_109153_() {
        return f_109054_;
    }

    private static ShaderInstance positionTexShader;

    /** getPositionTexShader */
    public static ShaderInstance m_172817_() {
        // Always null here, since nothing loads the shader; Minecraft loads it on resource reload.
        return positionTexShader;
    }

    /** postEffect */
    private PostChain f_109050_;

    /** currentEffect */
    public PostChain m_109149_() {
        return f_109050_;
    }
}
