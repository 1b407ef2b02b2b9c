// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.util.fas.FeedbackArcSet, written from this mod's calls.
package de.odysseus.ithaka.digraph.util.fas;

import de.odysseus.ithaka.digraph.MapDigraph;

/** The edges whose removal leaves a digraph acyclic. */
public class FeedbackArcSet<V> extends MapDigraph<V> {
}
