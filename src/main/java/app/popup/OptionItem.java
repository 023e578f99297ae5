package app.popup;

/**
 * One row of a popup menu: a title string resource and an optional icon drawable resource
 * ({@link #NO_ICON} for none).
 */
public class OptionItem {

    /**
     * -1 is never a valid resource id, so it can mark a row without an icon.
     */
    public static final int NO_ICON = -1;

    public final int titleRes;
    public final int iconRes;

    public OptionItem(int titleRes) {
        this(titleRes, NO_ICON);
    }

    public OptionItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
