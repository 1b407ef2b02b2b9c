// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.MapDigraph, written from this mod's calls.
package de.odysseus.ithaka.digraph;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A digraph kept as a map from each vertex to its targets, in insertion order. */
public class MapDigraph<V> implements Digraph<V> {
    private final Map<V, Set<V>> edges = new LinkedHashMap<>();

    public boolean add(V vertex) {
        if (edges.containsKey(vertex)) return false;
        edges.put(vertex, new LinkedHashSet<>());
        return true;
    }

    /** Adds the edge (and its vertices); the stand-in keeps no weights. */
    public void put(V source, V target, int weight) {
        add(source);
        add(target);
        edges.get(source).add(target);
    }

    @Override
    public int getVertexCount() {
        return edges.size();
    }

    @Override
    public int getEdgeCount() {
        int count = 0;
        for (Set<V> targets : edges.values()) count += targets.size();
        return count;
    }

    @Override
    public Iterable<V> vertices() {
        return edges.keySet();
    }

    @Override
    public Iterable<V> targets(V source) {
        Set<V> targets = edges.get(source);
        return targets == null ? Set.of() : targets;
    }

    @Override
    public boolean remove(V source, V target) {
        Set<V> targets = edges.get(source);
        return targets != null && targets.remove(target);
    }
}
