/*
 * Redirects a per-position placement check made inside cluster generation to a static helper. The
 * handler takes the call's receiver and argument first, then the lambda's own parameters: context,
 * shape and cluster position. Of those extra parameters, only the shape is forwarded.
 */
package bons.furious.mixin.zeta_clusters;

import bons.furious.patch.zeta_clusters.ClusterBoundsFirst;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.violetmoon.zeta.world.generator.multichunk.ClusterBasedGenerator;
import org.violetmoon.zeta.world.generator.multichunk.ClusterShape;

/**
 * Routes the context's {@code canPlaceAt} check in the {@code generateChunkPart} lambda of
 * {@code ClusterBasedGenerator} through {@link ClusterBoundsFirst}, which also receives the
 * cluster shape.
 */
@Mixin(value = ClusterBasedGenerator.class, remap = false)
public abstract class ClusterBoundsFirstMixin {

    @Redirect(
            method = "lambda$generateChunkPart$0",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Lorg/violetmoon/zeta/world/generator/multichunk/ClusterBasedGenerator$IGenerationContext;canPlaceAt(Lnet/minecraft/core/BlockPos;)Z"
            )
    )
    private static boolean bons$shapeFirst(
            ClusterBasedGenerator.IGenerationContext ctx,
            BlockPos worldPos,
            ClusterBasedGenerator.IGenerationContext multichunkCtx,
            ClusterShape shape,
            BlockPos clusterPos
    ) {
        // ctx is the receiver of the redirected call; multichunkCtx and clusterPos are received
        // only so the handler signature matches the lambda, and are not used.
        return ClusterBoundsFirst.canPlaceAt(ctx, worldPos, shape);
    }

}
