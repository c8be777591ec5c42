/*
 * Wraps an android UriMatcher as an androidx Predicate over Uri values, passing the matcher and
 * each tested Uri to UriMatcherCompat.a.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import androidx.core.content.UriMatcherCompat;
import androidx.core.util.Predicate;

public final class UriMatcherPredicate
        implements Predicate {
    /**
     * Stored by reference, not copied, so changes made to the matcher after construction affect
     * later tests.
     */
    public final UriMatcher matcher;

    public UriMatcherPredicate(UriMatcher matcher) {
        this.matcher = matcher;
    }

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
        // A non-Uri argument throws ClassCastException before the matcher is consulted.
        return UriMatcherCompat.a(matcher, (Uri) value);
    }
}
