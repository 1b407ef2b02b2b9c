// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.vertex.buffer.ExtendedBufferBuilder, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.vertex.buffer;

public interface ExtendedBufferBuilder {
    /** The vertex format the buffer is written in. */
    Object sodium$getFormatDescription();

    boolean sodium$usingFixedColor();
}
