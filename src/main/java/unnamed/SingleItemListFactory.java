/*
 * Puts a single item in an unmodifiable list; a null item throws NullPointerException.
 */
package unnamed;

import java.util.List;

public abstract class SingleItemListFactory {

    public static List create(Object item) {
        return ImmutableListFactory.listOf(new Object[]{item});
    }
}
