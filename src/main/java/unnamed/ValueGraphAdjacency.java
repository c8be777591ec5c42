/*
 * Static accessors for the predecessors and successors of a node in a Guava ValueGraph, with edge
 * values ignored and results returned as plain Iterables.
 */
package unnamed;

import com.google.common.graph.ValueGraph;

public abstract class ValueGraphAdjacency {

    public static Iterable predecessors(ValueGraph element1, Object element2) {
        return element1.predecessors(element2);
    }

    public static Iterable successors(ValueGraph element1, Object element2) {
        return element1.successors(element2);
    }
}
