// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderContext, written from this mod's calls.
package me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline;

import net.minecraft.world.level.BlockAndTintGetter;

public class BlockRenderContext {
    private final BlockAndTintGetter localSlice;

    public BlockRenderContext(BlockAndTintGetter localSlice) {
        this.localSlice = localSlice;
    }

    public BlockAndTintGetter localSlice() {
        return localSlice;
    }
}
