// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

public class BlockRenderer {
    private final BlockOcclusionCache occlusionCache = new BlockOcclusionCache();
}
