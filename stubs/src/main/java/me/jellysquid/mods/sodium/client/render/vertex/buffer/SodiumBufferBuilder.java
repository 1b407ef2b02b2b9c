// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.vertex.buffer.SodiumBufferBuilder, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.vertex.buffer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.lwjgl.system.MemoryStack;

public class SodiumBufferBuilder implements VertexConsumer {
    private final Object originalBufferBuilder;

    public SodiumBufferBuilder(Object originalBufferBuilder) {
        this.originalBufferBuilder = originalBufferBuilder;
    }

    public Object getOriginalBufferBuilder() {
        return originalBufferBuilder;
    }

    /** Copies vertices from memory into the buffer (buffer work is not modelled here). */
    public void push(MemoryStack stack, long ptr, int count, Object format) {
    }

    /** uv: vertex data is not kept here. */
    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    /** endVertex */
    @Override
    public void m_5752_() {
    }
}
