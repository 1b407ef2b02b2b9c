// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.util.fas.SimpleFeedbackArcSetProvider, written from this mod's calls.
package de.odysseus.ithaka.digraph.util.fas;

import de.odysseus.ithaka.digraph.Digraph;
import de.odysseus.ithaka.digraph.EdgeWeights;

import java.util.HashSet;
import java.util.Set;

/** The stand-in's arc set: the back edges of a depth-first walk (enough to break every cycle, not the lightest). */
public class SimpleFeedbackArcSetProvider implements FeedbackArcSetProvider {
    @Override
    public <V> FeedbackArcSet<V> getFeedbackArcSet(Digraph<V> digraph, EdgeWeights<? super V> weights, FeedbackArcSetPolicy policy) {
        FeedbackArcSet<V> result = new FeedbackArcSet<>();
        Set<V> done = new HashSet<>(), open = new HashSet<>();
        for (V vertex : digraph.vertices()) walk(digraph, vertex, done, open, result);
        return result;
    }

    private static <V> void walk(Digraph<V> digraph, V vertex, Set<V> done, Set<V> open, FeedbackArcSet<V> result) {
        if (done.contains(vertex)) return;
        open.add(vertex);
        for (V target : digraph.targets(vertex)) {
            if (open.contains(target)) result.put(vertex, target, 1);
            else walk(digraph, target, done, open, result);
        }
        open.remove(vertex);
        done.add(vertex);
    }
}
