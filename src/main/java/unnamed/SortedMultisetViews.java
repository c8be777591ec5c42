/*
 * Returns the distinct elements of a Guava SortedMultiset, typed once as Set and once as
 * SortedSet. Both call elementSet, so each element appears once whatever its count.
 */
package unnamed;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public abstract class SortedMultisetViews {

    public static Set elements(SortedMultiset element1) {
        return element1.elementSet();
    }

    public static SortedSet sortedElements(SortedMultiset element1) {
        return element1.elementSet();
    }
}
