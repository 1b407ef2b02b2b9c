// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetProvider, written from this mod's calls.
package de.odysseus.ithaka.digraph.util.fas;

import de.odysseus.ithaka.digraph.Digraph;
import de.odysseus.ithaka.digraph.EdgeWeights;

public interface FeedbackArcSetProvider {
    <V> FeedbackArcSet<V> getFeedbackArcSet(Digraph<V> digraph, EdgeWeights<? super V> weights, FeedbackArcSetPolicy policy);
}
