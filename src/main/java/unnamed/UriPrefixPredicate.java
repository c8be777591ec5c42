/*
 * Binds a fixed string to IntentSanitizer.Builder.g, so that Uri values can be tested against it
 * as an androidx Predicate.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class UriPrefixPredicate
        implements Predicate {
    /**
     * Passed as the first argument of g on every test, and never reassigned.
     */
    public final String prefix;

    public UriPrefixPredicate(String prefix) {
        this.prefix = prefix;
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
        // An argument that is not a Uri throws ClassCastException at the cast, before g is called.
        return IntentSanitizer.Builder.g(prefix, (Uri) value);
    }
}
