/*
 * Public facade that redeclares each RangeUtils helper with the same name and signature and
 * delegates directly, so results and the coerceInRange exception are identical.
 */
package app.math.ranges;

public final class RangesKt extends RangeUtils {

    public static int coerceInRange(int value, int minimum, int maximum) {
        return RangeUtils.coerceInRange(value, minimum, maximum);
    }

    public static int maxOf(int a, int b) {
        return RangeUtils.maxOf(a, b);
    }

    public static long maxOfLong(long a, long b) {
        return RangeUtils.maxOfLong(a, b);
    }

    public static int minOf(int a, int b) {
        return RangeUtils.minOf(a, b);
    }

    public static long minOfLong(long a, long b) {
        return RangeUtils.minOfLong(a, b);
    }

    public static IntProgression rangeDownTo(int from, int to) {
        return RangeUtils.rangeDownTo(from, to);
    }

    public static IntRange rangeUntil(int start, int endExclusive) {
        return RangeUtils.rangeUntil(start, endExclusive);
    }
}
