/*
 * Generates an invoker that returns the CompositeState of a composite RenderType, the object whose
 * shards CompositeStateShardsAccessor reads.
 */
package bons.furious.mixin.oculus_passes;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the {@code CompositeState} of a composite RenderType.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType", remap = false)
public interface CompositeRenderTypeStateAccessor {
    /**
     * Remapping is off, so the method name is matched exactly as written.
     */
    @Invoker(value = "m_173265_", remap = false)
    RenderType.CompositeState bons$state();
}
