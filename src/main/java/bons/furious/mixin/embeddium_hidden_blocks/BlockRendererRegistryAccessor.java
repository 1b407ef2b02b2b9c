/*
 * Exposes the renderPopulators list of Embeddium's BlockRendererRegistry. The getter returns the
 * live list itself, so any change made through it changes the registry.
 */
package bons.furious.mixin.embeddium_hidden_blocks;

import java.util.List;

import org.embeddedt.embeddium.api.BlockRendererRegistry;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The sources of custom block renderers registered with Embeddium, read by HiddenBlocks. */
@Mixin(value = BlockRendererRegistry.class, remap = false)
public interface BlockRendererRegistryAccessor {
    @Accessor("renderPopulators")
    List<?> bons$renderPopulators();
}
