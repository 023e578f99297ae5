/*
 * Base bottom sheet that settles on a light or dark colour scheme and paints the background of its
 * inflated layout. V1 restores the saved choices and loads the light and dark palette from
 * resources. onCreateView fills in any colour still 0 from the theme and palette. r2 saves the
 * choices under the same keys V1 reads. Subclasses supply only the layout id.
 */
package ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public abstract class ThemedBottomSheet extends BottomSheetDialogFragment {

    protected boolean darkTheme;
    /**
     * Set by setDarkTheme. While true, onCreateView keeps darkTheme instead of asking
     * DayColumnNames.
     */
    protected boolean themeSetAtRuntime;
    /**
     * Zero means not chosen yet, and onCreateView computes a value then, so a colour of exactly 0
     * is always replaced.
     */
    protected int accentColor, backgroundColor, headerColor;
    protected boolean headerTextDark;

    /**
     * Palette loaded in V1. onCreateView's defaults read these fields, so they must be loaded
     * before the view is created.
     */
    protected int lightBackgroundColor, darkBackgroundColor;
    protected int lightHeaderColor, darkHeaderColor;
    protected int lightTextColor, darkTextColor;

    protected abstract int getLayoutId();

    /**
     * Both text colours come from the palette, so they read 0 until V1 has loaded it.
     */
    protected final int getPrimaryTextColor() {
        return headerTextDark ? darkTextColor : lightBackgroundColor;
    }

    protected final int getSecondaryTextColor() {
        return headerTextDark ? lightTextColor : lightHeaderColor;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ThemedSheetDialog(W0(), StyleIds.styleId);
    }

    /**
     * Takes effect only before the view is created, and it survives recreation because r2 saves
     * the flag.
     */
    public void setDarkTheme(boolean dark) {
        this.darkTheme = dark;
        themeSetAtRuntime = true;
    }

    @Override
    public void V1(Bundle savedInstanceState) {
        super.V1(savedInstanceState);
        // Without saved state the fields keep their current values, such as a theme chosen through
        // setDarkTheme.
        if (savedInstanceState != null) {
            darkTheme = savedInstanceState.getBoolean("dark_theme");
            themeSetAtRuntime = savedInstanceState.getBoolean("theme_set_at_runtime");
            accentColor = savedInstanceState.getInt("accent_color");
            backgroundColor = savedInstanceState.getInt("background_color");
            headerColor = savedInstanceState.getInt("header_color");
            headerTextDark = savedInstanceState.getBoolean("header_text_dark");
        }
        FragmentActivity activity = Q0();
        // The palette is not saved; it is read from resources each time.
        darkBackgroundColor = ContextCompat.getColor(activity, ColorIds.darkBackground);
        darkHeaderColor = ContextCompat.getColor(activity, ColorIds.darkHeader);
        lightBackgroundColor = ContextCompat.getColor(activity, android.R.color.white);
        lightHeaderColor = ContextCompat.getColor(activity, ColorIds.lightHeader);
        darkTextColor = ContextCompat.getColor(activity, ColorIds.darkText);
        lightTextColor = ContextCompat.getColor(activity, ColorIds.lightText);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (!themeSetAtRuntime) {
            darkTheme = DayColumnNames.isDarkTheme(Q0(), darkTheme);
        }
        if (accentColor == 0) {
            accentColor = DayColumnNames.getAccentColor(Q0());
        }
        if (backgroundColor == 0) {
            backgroundColor = darkTheme ? darkBackgroundColor : lightBackgroundColor;
        }
        // Example: light theme with nothing saved gives a white background and the accent colour
        // as header; dark theme gives darkBackgroundColor and darkHeaderColor.
        if (headerColor == 0) {
            headerColor = darkTheme ? darkHeaderColor : accentColor;
        }

        View view = layoutInflater.inflate(getLayoutId(), container, false);
        view.setBackgroundColor(backgroundColor);
        return view;
    }

    @Override
    public void r2(Bundle outState) {
        super.r2(outState);
        outState.putBoolean("dark_theme", darkTheme);
        outState.putBoolean("theme_set_at_runtime", themeSetAtRuntime);
        outState.putInt("accent_color", accentColor);
        outState.putInt("background_color", backgroundColor);
        outState.putInt("header_color", headerColor);
        outState.putBoolean("header_text_dark", headerTextDark);
    }
}
