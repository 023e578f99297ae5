/*
 * An empty package-private class that RangeUtils extends; it declares nothing.
 */
package app.math.ranges;

class ProgressionBase {
}
