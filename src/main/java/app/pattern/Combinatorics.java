/*
 * Ranks a sequence of widths: countPatterns walks the widths left to right and, for each smaller
 * value a position could have held, adds how many ways binomial gives to split the rest of the
 * total over the remaining positions. It then subtracts the splits that have a part over maxWidth
 * and, when noNarrow is set, the splits that have no width of 1.
 */
package app.pattern;

public final class Combinatorics {
    // Number of ways to choose r of n, dividing as it multiplies to keep the product small.
    private static int binomial(final int n, final int r) {
        // Swapping so that larger >= smaller keeps the loop to the fewer factors. For example,
        // binomial(5, 2) multiplies by 5 and then 4, divides by 1 and then 2, and gives 10.
        int larger = n - r;
        int smaller = r;
        if (larger <= smaller) {
            int swap = larger;
            larger = smaller;
            smaller = swap;
        }
        int result = 1;
        int divisor = 1;
        for (int factor = n; factor > larger; factor--) {
            result *= factor;
            if (divisor <= smaller) {
                result /= divisor;
                divisor++;
            }
        }
        for (; divisor <= smaller; divisor++) {
            result /= divisor;
        }
        return result;
    }

    public static int countPatterns(final int[] widths, final int maxWidth, final boolean noNarrow) {
        int total = 0;
        for (int w : widths) {
            total += w;
        }
        final int count = widths.length;
        int index = 0;
        int result = 0;
        int usedMask = 0;
        while (true) {
            final int lastIndex = count - 1;
            if (index >= lastIndex) {
                return result;
            }
            final int bit = 1 << index;
            usedMask |= bit;
            int width = 1;
            while (width < widths[index]) {
                final int rest = total - width;
                final int remainingCount = count - index;
                final int degree = remainingCount - 2;
                // Counts the ways to split rest into remainingCount - 1 parts of at least 1. For
                // widths {2, 1}, width 1 at index 0 leaves a rest of 2 in one part, and
                // binomial(1, 0) = 1, so the result is 1.
                int sub = binomial(rest - 1, degree);
                if (noNarrow && usedMask == 0) {
                    final int slots = remainingCount - 1;
                    if (rest - slots >= slots) {
                        sub -= binomial(rest - remainingCount, degree);
                    }
                }
                if (remainingCount - 1 > 1) {
                    int excess = 0;
                    for (int w = rest - degree; w > maxWidth; w--) {
                        excess += binomial(rest - w - 1, remainingCount - 3);
                    }
                    sub -= excess * (lastIndex - index);
                } else if (rest > maxWidth) {
                    sub--;
                }
                result += sub;
                width++;
                usedMask &= ~bit;
            }
            total -= width;
            index++;
        }
    }
}
