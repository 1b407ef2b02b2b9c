/*
 * Generates a getter for the private shard list of a CompositeState, so callers can inspect which
 * state shards a composite RenderType was built from.
 */
package bons.furious.mixin.oculus_passes;

import com.google.common.collect.ImmutableList;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the shard list of a {@code CompositeState}.
 */
@Mixin(value = RenderType.CompositeState.class, remap = false)
public interface CompositeStateShardsAccessor {
    /**
     * Remapping is off, so the field name is used exactly as written, and the getter returns the
     * field's own immutable list.
     */
    @Accessor(value = "f_110592_", remap = false)
    ImmutableList<RenderStateShard> bons$shards();
}
