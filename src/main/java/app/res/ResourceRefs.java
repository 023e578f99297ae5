/*
 * Holds two fixed integer identifiers as public compile-time constants.
 */
package app.res;

public final class ResourceRefs {
  public static final int firstRefId = 2131558534;
  
  public static final int secondRefId = 2131558598;
}
