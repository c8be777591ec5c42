/*
 * Static accessors for the predecessors and successors of a node in a Guava Graph, returned as
 * plain Iterables. Guava throws IllegalArgumentException for a node that is not in the graph.
 */
package unnamed;

import com.google.common.graph.Graph;

public abstract class GraphAdjacency {

    public static Iterable predecessors(Graph element1, Object element2) {
        return element1.predecessors(element2);
    }

    public static Iterable successors(Graph element1, Object element2) {
        return element1.successors(element2);
    }
}
