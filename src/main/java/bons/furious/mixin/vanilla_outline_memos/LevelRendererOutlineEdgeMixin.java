/*
 * Replaces the forAllEdges call made while drawing a block outline with OutlineEdges.forAllEdges,
 * which receives the shape, the consumer that draws each edge and the original walk.
 */
package bons.furious.mixin.vanilla_outline_memos;

import bons.furious.patch.vanilla_outline_memos.OutlineEdges;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Routes the edge walk of the block outline's shape through {@link OutlineEdges}.
 */
@Mixin(value = LevelRenderer.class, remap = false)
public abstract class LevelRendererOutlineEdgeMixin {

    /**
     * The handler is static to match the static render method it wraps.
     */
    @WrapOperation(
            method = "m_109782_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/shapes/VoxelShape;m_83224_(Lnet/minecraft/world/phys/shapes/Shapes$DoubleLineConsumer;)V")
    )
    private static void bons$outlineEdges(final VoxelShape shape, final Shapes.DoubleLineConsumer consumer, final Operation<Void> original) {
        // Nothing is returned. Edges reach the screen only through the consumer, so an edge that
        // OutlineEdges never passes to it is not drawn.
        OutlineEdges.forAllEdges(shape, consumer, original);
    }
}
