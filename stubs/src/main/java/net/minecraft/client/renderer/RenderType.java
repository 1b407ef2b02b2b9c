// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written from this mod's calls.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType SOLID = new RenderType(0);

    private final int chunkLayerId;

    private RenderType(int chunkLayerId) {
        this.chunkLayerId = chunkLayerId;
    }

    /** solid */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** Forge: the index among the chunk buffer layers, -1 for a type that is none. */
    public int getChunkLayerId() {
        return chunkLayerId;
    }
}
