// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderCache, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.client.renderer.block.BlockModelShaper;

public class BlockRenderCache {
    private final BlockRenderer blockRenderer = new BlockRenderer();
    private final BlockModelShaper blockModels = new BlockModelShaper();

    public BlockModelShaper getBlockModels() {
        return blockModels;
    }

    public BlockRenderer getBlockRenderer() {
        return blockRenderer;
    }
}
