/*
 * Holds one fixed int identifier as a named constant.
 */
package ui;

public final class MiscIds {
    public static final int miscId = 2130969879;
}
