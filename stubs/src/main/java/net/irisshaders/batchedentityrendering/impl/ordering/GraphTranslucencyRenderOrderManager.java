// Stand-in for Oculus's net.irisshaders.batchedentityrendering.impl.ordering.GraphTranslucencyRenderOrderManager, written from this mod's calls.
package net.irisshaders.batchedentityrendering.impl.ordering;

import de.odysseus.ithaka.digraph.Digraph;
import de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetProvider;
import de.odysseus.ithaka.digraph.util.fas.SimpleFeedbackArcSetProvider;

import java.util.EnumMap;

import net.irisshaders.batchedentityrendering.impl.TransparencyType;
import net.minecraft.client.renderer.RenderType;

public class GraphTranslucencyRenderOrderManager {
    private final FeedbackArcSetProvider feedbackArcSetProvider = new SimpleFeedbackArcSetProvider();
    /**
     * The graphs stay empty, as no method here adds render types to them.
     */
    private final EnumMap<TransparencyType, Digraph<RenderType>> types = new EnumMap<>(TransparencyType.class);
}
