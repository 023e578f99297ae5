/*
 * Holds four fixed int identifiers as named constants.
 */
package ui;

public final class ThemeAttrs {
    public static final int accentAttr = 2130771997;
    public static final int backgroundAttr = 2130771998;
    public static final int headerAttr = 2130772014;
    public static final int textAttr = 2130772015;
}
