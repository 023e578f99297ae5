/*
 * Iterates an int progression from first toward last by step, with last as the final value.
 * hasRemaining starts false when the step points away from last, for example first 5, last 1, step
 * 1.
 */
package app.math.ranges;

import app.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private final int step;

    private final int end;
    private boolean hasRemaining;
    private int nextValue;

    public IntProgressionIterator(final int first, final int last, final int step) {
        this.step = step;
        this.end = last;
        hasRemaining = step > 0 ? first <= last : first >= last;
        nextValue = hasRemaining ? first : last;
    }

    @Override
    public boolean hasNext() {
        return hasRemaining;
    }

    @Override
    public int nextInt() {
        final int value = nextValue;
        // Stopping at end instead of stepping past it avoids overflow near the int limits; a call
        // after the end throws NoSuchElementException.
        if (value == end) {
            if (!hasRemaining) throw new NoSuchElementException();
            hasRemaining = false;
        } else {
            nextValue += step;
        }
        return value;
    }
}
