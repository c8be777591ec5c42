/*
 * Static accessors for the nodes adjacent to a node in a Guava Network, with edges ignored and
 * results returned as plain Iterables.
 */
package unnamed;

import com.google.common.graph.Network;

public abstract class NetworkAdjacency {

    public static Iterable predecessors(Network element1, Object element2) {
        return element1.predecessors(element2);
    }

    public static Iterable successors(Network element1, Object element2) {
        return element1.successors(element2);
    }
}
