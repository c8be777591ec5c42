/*
 * Builds a read-only list of first then second; a null in either position throws
 * NullPointerException.
 */
package unnamed;

import java.util.List;

public abstract class PairListFactory {

    public static List create(Object first, Object second) {
        return ImmutableListFactory.listOf(new Object[]{first, second});
    }
}
