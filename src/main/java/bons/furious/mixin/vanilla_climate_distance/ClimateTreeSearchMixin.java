/*
 * Redirects every call of the RTree's root-node search, in any RTree method, to
 * ClimateDistanceReuse.search with the same root, target array, current best leaf and metric.
 */
package bons.furious.mixin.vanilla_climate_distance;

import bons.furious.patch.vanilla_climate_distance.ClimateDistanceReuse;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Hands the climate tree's search of its root node to {@link ClimateDistanceReuse}, which walks the
 * subtrees itself for a known metric and otherwise makes the same call.
 */
@Mixin(targets = "net.minecraft.world.level.biome.Climate$RTree", remap = false)
public abstract class ClimateTreeSearchMixin
{

    /**
     * The node, leaf and metric types are not visible from here, so they are taken as Object and the
     * result is cast back to the leaf.
     */
    @Redirect(
            method = "*",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/biome/Climate$RTree$Node;m_183370_([JLnet/minecraft/world/level/biome/Climate$RTree$Leaf;Lnet/minecraft/world/level/biome/Climate$DistanceMetric;)Lnet/minecraft/world/level/biome/Climate$RTree$Leaf;"))
    @Coerce
    private Object bons$searchReusingDistances(@Coerce Object root, long[] target, @Coerce Object best, @Coerce Object metric)
    {
        // The target array is passed by reference, not copied. The returned object must be a leaf
        // or null, because the caller receives it as Climate$RTree$Leaf and any other type fails
        // the cast at the call site.
        return ClimateDistanceReuse.search(root, target, best, metric);
    }
}
