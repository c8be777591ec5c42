/*
 * Wraps the static check IntentSanitizer.Builder.q as an androidx Predicate over ClipData values.
 * The and, or and negate methods each hand this instance to PredicateOps.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataSanitizerPredicate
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
        // An argument that is not ClipData fails the cast with ClassCastException before q is
        // called.
        return IntentSanitizer.Builder.q((ClipData) value);
    }
}
