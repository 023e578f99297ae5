/*
 * Immutable row and column pair that compares by value.
 */
package app.pattern;

public class IntPair {
    private final int row;
    private final int col;

    public IntPair(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public final int getCol() {
        return this.col;
    }

    public final int getRow() {
        return this.row;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntPair)) {
            return false;
        } else {
            IntPair pair = (IntPair)o;
            return this.row == pair.row && this.col == pair.col;
        }
    }

    @Override
    public final int hashCode() {
        // XOR makes swapped pairs collide: (1, 2) and (2, 1) both hash to 3. toString gives
        // "1(2)".
        return this.row ^ this.col;
    }

    @Override
    public final String toString() {
        return this.row + "(" + this.col + ')';
    }
}
