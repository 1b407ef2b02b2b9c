/*
 * Two redirects on LinkedList constructions in tick() read the shadowed generalNodeList and return
 * BmVisited.path built from it in place of an empty list. The construction with ordinal 1 is left
 * untouched.
 */
package bons.furious.mixin.bloodmagic_coo49;

import bons.furious.patch.bloodmagic_coo49.BmVisited;

import java.util.LinkedList;
import java.util.List;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the first and third LinkedList created in TileMasterRoutingNode.tick() with the path list
 * that BmVisited builds from the node list.
 */
@Mixin(targets = "wayoftime.bloodmagic.common.tile.routing.TileMasterRoutingNode", remap = false)
public abstract class BmRoutingVisitedSetMixin {

    /**
     * This is the node's own field, read on each call, so the list's contents at the moment of
     * construction are what BmVisited receives.
     */
    @Shadow(remap = false) private List<BlockPos> generalNodeList;

    @Redirect(method = "tick()V", require = 1, allow = 1, remap = false,
            at = @At(value = "NEW", target = "()Ljava/util/LinkedList;", ordinal = 0))
    private LinkedList bons$bloodmagicCoo49OutputPath() {
        return BmVisited.path(this.generalNodeList);
    }

    @Redirect(method = "tick()V", require = 1, allow = 1, remap = false,
            at = @At(value = "NEW", target = "()Ljava/util/LinkedList;", ordinal = 2))
    private LinkedList bons$bloodmagicCoo49InputPath() {
        return BmVisited.path(this.generalNodeList);
    }
}
