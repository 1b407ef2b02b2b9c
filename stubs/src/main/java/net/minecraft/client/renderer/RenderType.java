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

    /** mode: the stand-in's one type, solid, is drawn in quads. */
    private final com.mojang.blaze3d.vertex.VertexFormat.Mode mode = com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS;

    /** mode */
    public com.mojang.blaze3d.vertex.VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** The shards a composite render type is made of. */
    public static final class CompositeState {
        /** states */
        private final com.google.common.collect.ImmutableList<RenderStateShard> f_110592_;

        CompositeState(com.google.common.collect.ImmutableList<RenderStateShard> states) {
            this.f_110592_ = states;
        }
    }
}
