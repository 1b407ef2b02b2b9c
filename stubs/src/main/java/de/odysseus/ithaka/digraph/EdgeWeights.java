// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.EdgeWeights, written from this mod's calls.
package de.odysseus.ithaka.digraph;

public interface EdgeWeights<V> {
}
