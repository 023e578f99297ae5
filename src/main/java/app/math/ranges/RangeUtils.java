/*
 * Static int and long helpers for clamping, minimum and maximum, and building descending or
 * half-open ranges.
 */
package app.math.ranges;

class RangeUtils extends ProgressionBase {
    public static int coerceInRange(int value, int minimum, int maximum) {
        // Clamps into [minimum, maximum]: in 0..10, 15 gives 10 and -3 gives 0; minimum above
        // maximum throws instead.
        if (minimum <= maximum) {
            if (value < minimum) {
                return minimum;
            }
            return value > maximum ? maximum : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
    }

    public static int maxOf(int a, int b) {
        return a >= b ? a : b;
    }

    public static long maxOfLong(long a, long b) {
        return a >= b ? a : b;
    }

    public static int minOf(int a, int b) {
        return a <= b ? a : b;
    }

    public static long minOfLong(long a, long b) {
        return a <= b ? a : b;
    }

    public static IntProgression rangeDownTo(int from, int to) {
        // A step of -1 counts down from from to to.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange rangeUntil(int start, int endExclusive) {
        // endExclusive - 1 would overflow at Integer.MIN_VALUE, so that case returns the empty
        // range; rangeUntil(0, 3) gives 0..2.
        return endExclusive <= Integer.MIN_VALUE ? IntRange.Companion.getEmptyRange() : new IntRange(start, endExclusive - 1);
    }
}
