/*
 * Wraps the static check IntentSanitizer.Builder.o as an androidx Predicate that accepts any
 * object, composable through PredicateOps.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ObjectSanitizerPredicate
        implements Predicate {

    @Override
    public Predicate and(Predicate other) {
        return PredicateOps.and(this, other);
    }

    @Override
    public Predicate negate() {
        return PredicateOps.negate(this);
    }

    @Override
    public Predicate or(Predicate other) {
        return PredicateOps.or(this, other);
    }

    @Override
    public final boolean test(Object value) {
        // No cast is made here, so any value, null included, is passed to o directly.
        return IntentSanitizer.Builder.o(value);
    }
}
