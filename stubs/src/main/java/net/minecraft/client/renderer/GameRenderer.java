// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer, written from this mod's calls.
package net.minecraft.client.renderer;

public class GameRenderer {
    /** render: draws one frame (rendering: nothing here). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
    }
}
