/*
 * Binds a fixed string to IntentSanitizer.Builder.c so that ComponentName values can be tested
 * against it as an androidx Predicate.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate
        implements Predicate {
    /**
     * Passed as the first argument of c on every test; it cannot change after construction.
     */
    public final String name;

    public ComponentNamePredicate(String name) {
        this.name = name;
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
        // The argument must be a ComponentName, otherwise the cast throws ClassCastException.
        return IntentSanitizer.Builder.c(name, (ComponentName) value);
    }
}
