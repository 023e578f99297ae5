/*
 * Holds two fixed integer identifiers as public compile-time constants.
 */
package app.res;

public final class IdRes {
  public static final int firstViewId = 2131230937;
  
  public static final int secondViewId = 2131230939;
}
