/*
 * Holds a pattern's bits and index, with two o_2 built from left and right on the same row. equals
 * and hashCode use only the index, so two results with the same index match whatever their bits or
 * points.
 */
package app.pattern;

import z9.o_2;

public final class DetectionResult {
    private final int[] bits;
    private final int index;
    private final o_2[] points;

    public DetectionResult(final int finished, final int[] bits, final int left, final int right, final int row) {
        this.index = finished;
        this.bits = bits;
        this.points = new o_2[]{new o_2(left, (float)row), new o_2(right, (float)row)};
    }

    public o_2[] getPoints() {
        return this.points;
    }

    public int[] getBits() {
        return this.bits;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean equals(final Object o) {
        return o instanceof DetectionResult && this.index == ((DetectionResult)o).index;
    }

    public int hashCode() {
        return this.index;
    }
}
