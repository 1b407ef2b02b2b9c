// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType, written from this mod's calls.
package net.minecraft.client.renderer;

import java.util.Optional;
import com.mojang.blaze3d.vertex.VertexFormat;

public abstract class RenderType extends RenderStateShard {
    /**
     * Format, mode and composite state are null and the buffer size 0 here, unlike Minecraft's
     * solid type, which draws block-format quads.
     */
    private static final RenderType SOLID = new RenderType("solid", null, null, 0, false, false, null, null, 0) {
    };

    private final int chunkLayerId;

    /** solid */
    public static RenderType m_110451_() {
        return SOLID;
    }

    /** Forge: the index among the chunk buffer layers, -1 for a type that is none. */
    public int getChunkLayerId() {
        return chunkLayerId;
    }

    private final VertexFormat format;

    private final VertexFormat.Mode mode;

    private final int bufferSize;

    private final boolean affectsCrumbling;

    /** sortOnUpload */
    private final boolean f_110393_;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState, -1);
    }

    private RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
            boolean sortOnUpload, Runnable setupState, Runnable clearState, int chunkLayerId) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
        this.affectsCrumbling = affectsCrumbling;
        this.f_110393_ = sortOnUpload;
        this.chunkLayerId = chunkLayerId;
    }

    /** create */
    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** format */
    public VertexFormat m_110508_() {
        return format;
    }

    /** mode */
    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    /** bufferSize */
    public int m_110507_() {
        return bufferSize;
    }

    /** affectsCrumbling */
    public boolean m_110405_() {
        return affectsCrumbling;
    }

    /** isOutline */
    public boolean m_5492_() {
        return false;
    }

    /** outline */
    public Optional<RenderType> m_7280_() {
        return Optional.empty();
    }

    /** The render state shards a composite type is made of. */
    public static final class CompositeState {
        /** states */
        private final com.google.common.collect.ImmutableList<RenderStateShard> f_110592_;

        public CompositeState(com.google.common.collect.ImmutableList<RenderStateShard> states) {
            this.f_110592_ = states;
        }
    }

    static final class CompositeRenderType extends RenderType {
        /** state */
        private final CompositeState f_110511_;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            // This subclass does not override isOutline or outline, so every composite type here
            // reports no outline, unlike Minecraft's, which takes both from its state.
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, null, null);
            this.f_110511_ = state;
        }
    }
}
