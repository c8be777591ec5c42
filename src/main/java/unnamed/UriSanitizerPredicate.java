/*
 * Wraps the static check IntentSanitizer.Builder.m as an androidx Predicate over Uri values, which
 * PredicateOps can compose with others.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriSanitizerPredicate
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
        // A non-Uri argument throws ClassCastException here, so m only ever receives Uri or null.
        return IntentSanitizer.Builder.m((Uri) value);
    }
}
