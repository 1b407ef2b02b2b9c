// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.Digraphs, written from this mod's calls.
package de.odysseus.ithaka.digraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Digraphs {
    private Digraphs() {
    }

    /** The vertices of an acyclic digraph with every edge's source before its target (reversed when descending). */
    public static <V> List<V> toposort(Digraph<V> digraph, boolean descending) {
        List<V> finished = new ArrayList<>();
        Set<V> visited = new HashSet<>();
        for (V vertex : digraph.vertices()) visit(digraph, vertex, visited, finished);
        if (!descending) Collections.reverse(finished);
        return finished;
    }

    private static <V> void visit(Digraph<V> digraph, V vertex, Set<V> visited, List<V> finished) {
        if (!visited.add(vertex)) return;
        for (V target : digraph.targets(vertex)) visit(digraph, target, visited, finished);
        finished.add(vertex);
    }
}
