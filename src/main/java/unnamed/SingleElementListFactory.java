/*
 * Wraps one element in a read-only list; a null element throws NullPointerException.
 */
package unnamed;

import java.util.List;

public abstract class SingleElementListFactory {

    public static List create(Object element) {
        return ImmutableListFactory.listOf(new Object[]{element});
    }
}
