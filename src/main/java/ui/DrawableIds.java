/*
 * Holds two fixed int identifiers as named constants.
 */
package ui;

public final class DrawableIds {
    public static final int drawableOne = 2131230850;
    public static final int drawableTwo = 2131230851;
}
