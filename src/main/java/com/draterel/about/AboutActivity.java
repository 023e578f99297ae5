package com.draterel.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kidzoye.parentalcontrol.R;
import app.editors.BaseFragment;

import java.util.Calendar;

import mehdi.sakout.aboutpage.AboutPage;
import mehdi.sakout.aboutpage.Element;

public class AboutActivity extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached, which holds while onCreateView
        // runs.
        Context context = requireContext();
        AboutPage aboutPage = new AboutPage(context)
                .isRTL(false)
                .setImage(R.drawable.ic_kids_mode)
                .setDescription(getString(R.string.about_app))
                .addItem(new Element().setTitle(getVersionTitle(context)))
                .addEmail("support@example.com")
                .addWebsite("https://www.app.example/privacy.html", getString(R.string.privacy_policy))
                .addPlayStore("com.kidzoye.parentalcontrol");
        aboutPage.addItem(getCopyright());
        // The inflater and container are not used; the view comes from create().
        return aboutPage.create();
    }

    // Version line, with the version name from the manifest.
    String getVersionTitle(Context context) {
        try {
            // Flags of 0 request only the basic package info, which is enough to read versionName.
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return getString(R.string.about_version, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
            throw new IllegalStateException(e);
        }
    }

    // Centered copyright line showing the current year.
    Element getCopyright() {
        Element copyRightsElement = new Element();
        // The copy_right resource must hold a format slot that takes the integer year, and the
        // year is read each time the view is built.
        copyRightsElement.setTitle(String.format(getString(R.string.copy_right),
                Calendar.getInstance().get(Calendar.YEAR)));
        copyRightsElement.setIconTint(R.color.about_item_icon_color);
        // Keeps the icon white in night mode, where the day tint is not used.
        copyRightsElement.setIconNightTint(android.R.color.white);
        copyRightsElement.setGravity(Gravity.CENTER);
        return copyRightsElement;
    }
}
