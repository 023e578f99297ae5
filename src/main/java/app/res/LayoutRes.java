/*
 * Holds one fixed integer identifier as a public compile-time constant.
 */
package app.res;

public final class LayoutRes {
  public static final int layoutId = 2130903044;
}
