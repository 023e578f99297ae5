package app.pattern;

import barcode.k_2;

import z9.i_2;

/**
 * Base class for pattern decoders that work on run-length counts.
 *
 * <p>Provides helpers for adjusting counts, checking their ratio and
 * matching them against known patterns, plus scratch arrays shared
 * with subclasses.</p>
 */
public abstract class PatternDecoder extends k_2 {

    /**
     * Scratch arrays are allocated once per instance and handed out by reference, so subclasses
     * reuse them from call to call.
     */
    private final int[] runCounts = new int[4];

    private final int[] patternCounts = new int[8];

    private final float[] runErrors = new float[4];

    private final float[] runScores = new float[4];

    /**
     * Half of patternCounts, so 4 entries each.
     */
    private final int[] halfCounts = new int[patternCounts.length / 2];

    private final int[] halfCountsTemp = new int[patternCounts.length / 2];

    protected PatternDecoder() {}

    // ---- Protected helpers (used by subclasses) ----

    /**
     * Decrements the value at the index where {@code errors[i]}
     * is smallest across the array.
     *
     * @param values the count array to adjust
     * @param errors per-index error values
     */
    protected static void decrementMin(int[] values, float[] errors) {
        // Ties keep the lowest index because the comparison is strict. values must be non-empty,
        // and errors at least as long as values.
        int idx = 0;
        float smallest = errors[0];
        for (int i = 1; i < values.length; i++) {
            if (errors[i] < smallest) {
                smallest = errors[i];
                idx = i;
            }
        }
        values[idx]--;
    }

    /**
     * Increments the value at the index where {@code errors[i]}
     * is largest across the array.
     *
     * @param values the count array to adjust
     * @param errors per-index error values
     */
    protected static void incrementMax(int[] values, float[] errors) {
        // As in decrementMin, ties go to the lowest index.
        int idx = 0;
        float largest = errors[0];
        for (int i = 1; i < values.length; i++) {
            if (errors[i] > largest) {
                largest = errors[i];
                idx = i;
            }
        }
        values[idx]++;
    }

    /**
     * Checks that the first two counts make up the expected share of
     * the first four, and that no count reaches ten times the smallest.
     *
     * @param values an array with at least 4 elements
     * @return {@code true} if ratio is within bounds
     */
    protected static boolean isValidRatio(int[] values) {
        int firstPair = values[0] + values[1];
        // Float division. If the first four counts sum to zero, the ratio is NaN and fails both
        // bounds, giving false. For {8, 8, 2, 2}: 16 / 20 = 0.8, inside the range.
        float ratio = (float) firstPair / (values[2] + firstPair + values[3]);
        boolean ratioOk = false;
        if (ratio >= 0.7916667f
         && ratio <= 0.89285713f) {
            int minVal = Integer.MAX_VALUE;
            int maxVal = Integer.MIN_VALUE;
            // Min and max span the whole array, not only the first four. For {8, 8, 2, 2}: 8 < 2 *
            // 10, so true.
            for (int v : values) {
                if (v < minVal) minVal = v;
                if (v > maxVal) maxVal = v;
            }
            ratioOk = maxVal < minVal * 10;
        }
        return ratioOk;
    }

    /**
     * Finds the first pattern whose variance from the given run counts
     * is acceptable.
     *
     * @param values       the observed run lengths
     * @param patterns     candidate patterns
     * @return the index of the matching pattern
     * @throws i_2 if no match is acceptable
     */
    protected static int bestMatch(int[] values, int[][] patterns)
            throws i_2 {
        // The first pattern scoring under 0.2 is returned even if a later one scores lower, so the
        // order of patterns sets priority.
        for (int i = 0; i < patterns.length; i++) {
            float err = k_2.e(values, patterns[i], 0.45f);
            if (err < 0.2f) {
                return i;
            }
        }
        throw i_2.a();
    }

    // ---- Accessors ----

    protected final int[] getPatternCounts()  { return patternCounts; }
    /**
     * Accessors return the live arrays, not copies.
     */
    protected final int[] getRunCounts()      { return runCounts; }
    protected final int[] getHalfCountsTemp() { return halfCountsTemp; }
    protected final float[] getRunScores()    { return runScores; }
    protected final int[] getHalfCounts()     { return halfCounts; }
    protected final float[] getRunErrors()    { return runErrors; }
}
