// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.Digraph, written from this mod's calls.
package de.odysseus.ithaka.digraph;

public interface Digraph<V> extends EdgeWeights<V> {
    int getVertexCount();

    int getEdgeCount();

    Iterable<V> vertices();

    /** The targets of the vertex's outgoing edges. */
    Iterable<V> targets(V source);

    /** Removes the edge; whether there was one. */
    boolean remove(V source, V target);
}
