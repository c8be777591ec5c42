/*
 * Tests whether a value equals a fixed expected string, as an androidx Predicate that can be
 * composed through PredicateOps.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class StringEqualsPredicate
        implements Predicate {
    public final String expected;

    public StringEqualsPredicate(String expected) {
        this.expected = expected;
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
        // expected is the receiver, so a null value gives false while a null expected throws
        // NullPointerException; a non-String value fails the cast first.
        return this.expected.equals((String) value);
    }
}
