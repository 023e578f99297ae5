/*
 * A closed int range with step 1, empty whenever first exceeds last; the shared EMPTY instance is
 * 1..0.
 */
package app.math.ranges;

import app.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    /**
     * Static holder whose getEmptyRange returns the shared EMPTY instance.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public static final IntRange getEmpty() {
        return EMPTY;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, so 5..2 equals 1..0; otherwise
            // both bounds must match.
            if (!isEmpty() || !((IntRange) other).isEmpty()) {
                if (getFirst() != ((IntRange) other).getFirst() || getLast() != ((IntRange) other).getLast()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            // Every empty range hashes to -1, which matches equals; 2..5 hashes to 2*31+5=67.
            return -1;
        }
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public boolean contains(int value) {
        // Closed at both ends; on an empty range no value passes both tests.
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public Integer getLastBoxed() {
        return Integer.valueOf(getLast());
    }

    public Integer getFirstBoxed() {
        return Integer.valueOf(getFirst());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IntRange getEmptyRange() {
            return IntRange.getEmpty();
        }
    }
}
