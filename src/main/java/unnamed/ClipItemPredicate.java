/*
 * Adapts a java.util.function.Predicate to the androidx Predicate interface for ClipData.Item
 * values, and forwards each test to the wrapped predicate.
 */
package unnamed;

import android.content.ClipData;

import androidx.core.util.Predicate;

public final class ClipItemPredicate
        implements Predicate {
    /**
     * Set once at construction and never reassigned; test calls it on every evaluation.
     */
    public final java.util.function.Predicate predicate;

    public ClipItemPredicate(java.util.function.Predicate predicate) {
        this.predicate = predicate;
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
        // The cast happens here, so an argument of the wrong type throws before the wrapped
        // predicate sees it.
        return predicate.test((ClipData.Item) value);
    }
}
