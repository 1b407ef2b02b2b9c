/*
 * Adds to every RenderType a lazily computed per-instance flag saying whether its quads are
 * order-free, and uses it to drop the vertex sort when the buffer is ended. SortSkip.classify
 * makes the decision, taking the type together with four static shards from RenderStateShard. The
 * result is cached in the byte field, so classify runs at most once per type once the value is
 * stored. The sort is left out only when the type is order-free and SortSkip.leaveOutSort() also
 * agrees.
 */
package bons.furious.mixin.oculus_passes;

import bons.furious.patch.oculus_passes.OrderFreeType;
import bons.furious.patch.oculus_passes.SortSkip;

import com.llamalad7.mixinextras.injector.WrapWithCondition;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Classifies each RenderType as order-free or not (cached per instance) and
 * skips the quad sort in {@code end} for order-free types.
 */
@Mixin(value = RenderType.class, remap = false)
public abstract class RenderTypeOrderFreeMixin extends RenderStateShard implements OrderFreeType {
    // 0 = not classified yet, 1 = order-free, 2 = needs sorting
    @Unique
    private byte bons$orderFree;

    /**
     * This constructor exists only so the class compiles as a RenderStateShard subclass; mixin
     * merges the members into RenderType and never calls it.
     */
    private RenderTypeOrderFreeMixin(String name, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
    }

    @Override
    public boolean bons$orderFreeQuads() {
        byte cached = bons$orderFree;
        if (cached == 0) {
            // The cast through Object lets this mixin pass itself as the RenderType it is merged
            // into.
            cached = SortSkip.classify((RenderType) (Object) this,
                    RenderStateShard.f_110135_, RenderStateShard.f_110136_, RenderStateShard.f_110137_,
                    RenderStateShard.f_285585_) ? (byte) 1 : (byte) 2;
            bons$orderFree = cached;
        }
        // Only the value 1 means order-free, so a cached 2 returns false.
        return cached == 1;
    }

    /**
     * Skip the quad sort on order-free types when {@link SortSkip#leaveOutSort()}
     * allows it; keep it on everything else.
     */
    @WrapWithCondition(
            method = "m_276775_", // end(BufferBuilder, VertexSorting)
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/BufferBuilder;m_277127_(Lcom/mojang/blaze3d/vertex/VertexSorting;)V"),
            require = 0
    )
    private boolean bons$sortQuads(BufferBuilder buffer, VertexSorting sorting) {
        // Returning false skips the sort call. For example, an order-free type with leaveOutSort()
        // true gives !true || !true = false, so there is no sort. A type that needs sorting
        // returns true without consulting leaveOutSort().
        return !bons$orderFreeQuads() || !SortSkip.leaveOutSort();
    }
}
