/*
 * Generates a getter for the depth-write flag of a write-mask state shard, so code can tell
 * whether a render state writes depth.
 */
package bons.furious.mixin.oculus_passes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the depth-write flag of a {@code RenderStateShard.WriteMaskStateShard}.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderStateShard$WriteMaskStateShard", remap = false)
public interface WriteMaskDepthAccessor {
    /**
     * Remapping is off, so the field name is taken exactly as written.
     */
    @Accessor(value = "f_110357_", remap = false)
    boolean bons$writeDepth();
}
