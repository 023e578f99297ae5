/*
 * Holds one fixed int identifier, passed by ThemedBottomSheet when it creates its dialog.
 */
package ui;

public final class StyleIds {
    public static final int styleId = 2132082975;
}
