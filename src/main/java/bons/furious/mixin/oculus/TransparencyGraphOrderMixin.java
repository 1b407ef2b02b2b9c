/*
 * Replaces the render-order computation of GraphTranslucencyRenderOrderManager. For each
 * transparency type's dependency graph, it removes a minimum-weight feedback arc set to break
 * cycles, topologically sorts what is left, and appends that order to one merged list. Graphs are
 * visited in EnumMap order, which is the declaration order of TransparencyType, so each type's
 * render types form one contiguous block. The shared graphs are changed in place, so removed edges
 * stay removed on later calls.
 */
package bons.furious.mixin.oculus;

import de.odysseus.ithaka.digraph.Digraph;
import de.odysseus.ithaka.digraph.Digraphs;
import de.odysseus.ithaka.digraph.MapDigraph;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSet;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetPolicy;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetProvider;
import de.odysseus.ithaka.digraph.util.fas.SimpleFeedbackArcSetProvider;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import net.irisshaders.batchedentityrendering.impl.TransparencyType;
import net.irisshaders.batchedentityrendering.impl.ordering.GraphTranslucencyRenderOrderManager;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = GraphTranslucencyRenderOrderManager.class, remap = false)
public abstract class TransparencyGraphOrderMixin {
    @Shadow
    @Final
    private FeedbackArcSetProvider feedbackArcSetProvider;
    @Shadow
    @Final
    private EnumMap<TransparencyType, Digraph<RenderType>> types;

    @Overwrite
    public List<RenderType> getRenderOrder() {
        // A first pass sums vertex counts so the merged list gets its exact capacity; for example,
        // graphs with 3, 0 and 5 vertices give capacity 8.
        int totalNodes = 0;

        for (Digraph<RenderType> graph : this.types.values()) {
            totalNodes += graph.getVertexCount();
        }

        List<RenderType> mergedOrder = new ArrayList<>(totalNodes);

        for (Digraph<RenderType> graph : this.types.values()) {
            // Skip computing the feedback arc set for an empty map digraph with the simple provider
            if (graph.getClass() == MapDigraph.class
                && this.feedbackArcSetProvider.getClass() == SimpleFeedbackArcSetProvider.class
                && graph.getVertexCount() == 0) {
                // An empty graph adds nothing to the merged order, so continuing loses no entries;
                // subclasses or other providers still take the full path below.
                continue;
            }

            // The graph itself is passed as both the first and second argument, and MIN_WEIGHT
            // asks for the arc set of least total weight.
            FeedbackArcSet<RenderType> reverseEdges =
                    this.feedbackArcSetProvider.getFeedbackArcSet(graph, graph,
                            FeedbackArcSetPolicy.MIN_WEIGHT);

            // Deleting every arc of the set leaves the graph acyclic, which toposort needs; the
            // count check skips the loops when the graph had no cycles.
            if (reverseEdges.getEdgeCount() > 0) {
                for (RenderType start : reverseEdges.vertices()) {
                    for (RenderType end : reverseEdges.targets(start)) {
                        graph.remove(start, end);
                    }
                }
            }

            // Each graph's sorted order is appended after the blocks of the graphs visited before
            // it.
            List<RenderType> subsetOrder = Digraphs.toposort(graph, false);
            mergedOrder.addAll(subsetOrder);
        }

        return mergedOrder;
    }
}
