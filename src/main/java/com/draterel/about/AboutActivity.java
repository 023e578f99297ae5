package com.draterel.about;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.kidzoye.parentalcontrol.R;
import app.editors.BaseFragment;

import java.util.Calendar;

import le.a_2;
import le.c_2;

public class AboutActivity extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        a_2 aboutPage = new a_2(context)
                .k(false)
                .m(R.drawable.ic_kids_mode)
                .l(getString(R.string.about_app))
                .d(new c_2().n(fc.f_2.i(context).d(context)))
                .b("support@example.com")
                .g("https://www.app.example/privacy.html", getString(R.string.privacy_policy))
                .e("com.kidzoye.parentalcontrol");
        aboutPage.d(getCopyright());
        // The inflater and container are not used; the view comes from h().
        return aboutPage.h();
    }

    // Centered copyright line showing the current year.
    c_2 getCopyright() {
        c_2 copyRightsElement = new c_2();
        // The copy_right string must hold one format specifier that accepts an int, such as %d or
        // %s. Without one the year is silently dropped, and %f throws
        // IllegalFormatConversionException.
        copyRightsElement.n(String.format(getString(R.string.copy_right),
                Calendar.getInstance().get(Calendar.YEAR)));
        copyRightsElement.l(R.color.about_item_icon_color);
        copyRightsElement.k(android.R.color.white);
        copyRightsElement.i(Gravity.CENTER);
        return copyRightsElement;
    }
}
