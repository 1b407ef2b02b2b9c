/*
 * Exposes the occlusionCache field of Embeddium's BlockRenderer through a getter. The getter
 * returns the very BlockOcclusionCache instance the renderer itself holds, not a new one.
 */
package bons.furious.mixin.embeddium_hidden_blocks;

import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockOcclusionCache;
import me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.BlockRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The occlusion cache of Embeddium's block renderer, asked by HiddenBlocks for the six faces. */
@Mixin(value = BlockRenderer.class, remap = false)
public interface BlockRendererOcclusionAccessor {
    @Accessor("occlusionCache")
    BlockOcclusionCache bons$occlusionCache();
}
