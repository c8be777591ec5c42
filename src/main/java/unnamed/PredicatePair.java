/*
 * Holds two androidx Predicates and evaluates them together through PredicateOps.test. The pair is
 * itself a Predicate, so it can be combined again with and, or and negate.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class PredicatePair
        implements Predicate {
    /**
     * Passed to PredicateOps.test ahead of second; both references are fixed once the object is
     * constructed.
     */
    public final Predicate first;
    public final Predicate second;

    public PredicatePair(Predicate first, Predicate second) {
        this.first = first;
        this.second = second;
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
        // PredicateOps.test decides how the two results combine; swapping first and second changes
        // the argument order it receives.
        return PredicateOps.test(first, second, value);
    }
}
