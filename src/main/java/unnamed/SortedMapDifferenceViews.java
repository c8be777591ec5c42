/*
 * Exposes the four views of a Guava SortedMapDifference: keys whose values differ, entries that
 * are equal on both sides, and entries found only in the left map or only in the right map.
 */
package unnamed;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public abstract class SortedMapDifferenceViews {

    /**
     * Each value in this map is a ValueDifference that holds both the left and the right value,
     * not a plain value.
     */
    public static Map differingEntries(SortedMapDifference element1) {
        return element1.entriesDiffering();
    }

    public static Map commonEntries(SortedMapDifference element1) {
        return element1.entriesInCommon();
    }

    public static Map leftOnlyEntries(SortedMapDifference element1) {
        return element1.entriesOnlyOnLeft();
    }

    public static Map rightOnlyEntries(SortedMapDifference element1) {
        return element1.entriesOnlyOnRight();
    }
}
