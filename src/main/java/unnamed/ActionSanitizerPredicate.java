/*
 * Wraps the static check IntentSanitizer.Builder.f as an androidx Predicate over strings, so that
 * it can be combined with and, or and negate through PredicateOps.
 */
package unnamed;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ActionSanitizerPredicate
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
        // A non-String argument fails the cast with ClassCastException before f runs; a null
        // passes the cast unchanged.
        return IntentSanitizer.Builder.f((String) value);
    }
}
