/*
 * Copies an array into a read-only List in the same order and rejects null elements.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableListFactory {

    public static List listOf(Object[] elements) {
        ArrayList<Object> list = new ArrayList<>(elements.length);
        for (Object o : elements) {
            // requireNonNull throws NullPointerException at the first null element, so such input
            // never yields a list.
            list.add(Objects.requireNonNull(o));
        }
        // The ArrayList stays local, so the only path to it is this unmodifiable wrapper.
        return Collections.unmodifiableList(list);
    }
}
